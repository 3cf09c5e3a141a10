package net.zalvovan.impl;

/**
 * Class initialisation creates the shared instance once, on first access.
 */
class ConfigurationImpl$ConfiguraionImplHolder {
    static final ConfigurationImpl instance = new ConfigurationImpl();

    private ConfigurationImpl$ConfiguraionImplHolder() {
    }
}
