package nl.uu.science.coaching.background.parser;

/**
 * Enum class for the precision of values.
 *
 */
public enum Precision {

    /**
     * This variable is undefined.
     */
    UNDEFINED(-3),
    /**
     * This value is expected.
     */
    EXPECTED(-2),
    /**
     * This value is unknown.
     */
    UNKNOWN(-1),
    /**
     * This value is the default value.
     */
    DEFAULT(0),
    /**
     * This value is known.
     */
    ACTUAL(0);

    /**
     * DEFAULT and ACTUAL both hold 0, so getValue cannot tell them apart. The visitor orders
     * constants by declaration position, not by this value.
     */
    private int value;

    /**
     * Constructor storing the value of the precision.
     * 
     * @param value
     */
    Precision(int value) {
        this.value = value;
    }

    /**
     * Return the value of the {@link Precision}.
     * 
     * @return value of the {@link Precision}
     */
    public int getValue() {
        return value;
    }

}
