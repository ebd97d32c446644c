// Page script for the stand-in portal (stubs/server): ExtWebView injects it after each page of the
// hotspot's portal has loaded, and it talks to the app through the jjbridge interface.
window.onMsgSent = function (sent) {
    if (sent === 'true') {
        jjbridge.log('sms sent, logging in');
        document.getElementById('login').submit();
    }
};
(function () {
    try {
        var expire = document.getElementById('expire');
        var form = document.getElementById('login');
        var sms = document.getElementById('sms');
        if (expire) {
            jjbridge.done(expire.textContent);
        } else if (form && sms) {
            form.mobile.value = jjbridge.getNumber();
            form.name.value = jjbridge.getName();
            jjbridge.sendSMS(sms.getAttribute('data-cmcc'), sms.getAttribute('data-other'), sms.getAttribute('data-content'));
        } else {
            jjbridge.onErr('NOT_MATCH_ANY_AUTO_SCRIPT', location.href);
        }
    } catch (e) {
        jjbridge.onErr('JS_CATCH_EXCEPTION', String(e));
    }
})();
