package net.briveria.fairytales.enums;

/**
 * Play modes; the value is saved in Preferences and is also the mode icon's level.
 */
public enum PlayModeEnum {
    LOOP(0),
    LIST(1),
    SINGLE(2);

    private final int value;

    PlayModeEnum(int value) {
        this.value = value;
    }

    public static PlayModeEnum valueOf(int value) {
        switch (value) {
            case 1:
                return LIST;
            case 2:
                return SINGLE;
            default:
                return LOOP;
        }
    }

    public int value() {
        return value;
    }
}
