package nl.uu.science.coaching.background.parser;

/**
 * enum to handle non or literal operators / connectors
 *
 */
public enum Operator {
    /**
     * Operators the visitor's switches do not handle fall to the default branch and leave the
     * value unchanged.
     */
    NO_OPERATOR,
    PLUS,
    MINUS,
    MULTIPLY,
    DIVIDE,
    AND,
    OR,
    EQUAL,
    UNEQUAL,
    GREATER,
    SMALLER,
    GREATER_OR_EQUAL,
    SMALLER_OR_EQUAL,
}
