package common.conifg;

/**
 * Hands out the one shared BaseConfig. Needs no Context (MtxSchool reads it in a static initializer).
 */
public class ConfigFactory {

    private static final BaseConfig DEFAULT_CONFIG = new BaseConfig();

    private ConfigFactory() {
    }

    public static BaseConfig getDefaultConfigInstance() {
        return DEFAULT_CONFIG;
    }
}
