package com.sylavia.xwifi.mcdonalds.core;

/**
 * Security of scan results and configurations below API level 8. Nothing the app uses differs
 * there, so it is the V8 rules.
 */
public class ConfigurationSecuritiesOld extends ConfigurationSecuritiesV8 {
}
