/*
 * Evaluates a parsed constraint tree bottom-up to a single value. Each visit for an operator node
 * first sends the visitor to all its children, so every child has stored its own value with
 * jjtSetValue before the parent reads it back with jjtGetValue. The parent then combines those
 * values and stores its own result; it does not use the values that childrenAccept returns.
 * Arithmetic nodes produce floats, the equality node turns numbers, times, strings, booleans or
 * enum constants into a Boolean, and the AND and OR nodes fold those Booleans. Variable leaves get
 * their values from the three abstract lookup methods a subclass supplies, and literal leaves
 * return what they already hold.
 */
package nl.uu.science.coaching.background.parser;

import nl.uu.science.sleepcare.Constants;

import org.joda.time.LocalTime;

/**
 * Abstract class for visitor that handles most of the logical nodes.
 */
public abstract class CoProcessConstraintVisitorImpl implements
        CoProcessConstraintParserVisitor {

    /**
     * Generic nodes compute nothing themselves; they only pass the visitor and data down to their
     * children and return whatever childrenAccept returns.
     */
    @Override
    public Object visit(SimpleNode node, Object data) {
        return node.childrenAccept(this, data);
    }

    /**
     * The root only forwards the visit; the computed values stay stored on the nodes below it.
     */
    @Override
    public Object visit(ASTStart node, Object data) {
        return node.childrenAccept(this, data);
    }

    @Override
    public Object visit(ASTExpression node, Object data) {
        node.childrenAccept(this, data);

        // All children have been evaluated at this point, so every stored value must be a Boolean
        // here, or the cast throws ClassCastException.
        SimpleNode firstChild = (SimpleNode) node.jjtGetChild(0);
        Boolean orValue = (Boolean) firstChild.jjtGetValue();
        for (int childCounter = 1; childCounter < node.jjtGetNumChildren(); childCounter++) {
            // Because || short-circuits, once the result is true the remaining children's values
            // are not cast or read, although all of them were evaluated above; for true, false,
            // false the result is fixed after the first child.
            orValue = orValue
                    || (Boolean) ((SimpleNode) node.jjtGetChild(childCounter))
                            .jjtGetValue();
        }
        node.jjtSetValue(orValue);
        return node.jjtGetValue();
    }

    @Override
    public Object visit(ASTConditionalAndExpression node, Object data) {
        // Children are evaluated before folding, so all of them run even when the first one is
        // false.
        node.childrenAccept(this, data);

        Boolean andValue = (Boolean) ((SimpleNode) node.jjtGetChild(0))
                .jjtGetValue();
        for (int childCounter = 1; childCounter < node.jjtGetNumChildren(); childCounter++) {
            // && stops at the first false, so for true, false, true the result is false after the
            // second child and the third value is never cast.
            andValue = andValue
                    && (Boolean) ((SimpleNode) node.jjtGetChild(childCounter))
                            .jjtGetValue();
        }
        node.jjtSetValue(andValue);
        return andValue;
    }

    @Override
    public Object visit(ASTEqualityExpression node, Object data) {
        node.childrenAccept(this, data);

        // Starts as false, so an operator that no branch handles leaves the result false unless an
        // earlier child already set it.
        Boolean myValue = false;
        SimpleNode firstChild = (SimpleNode) node.jjtGetChild(0);
        Object firstValue = firstChild.jjtGetValue();
        // The type of the first child's value picks the comparison; anything that is not a
        // Boolean, enum constant, String or LocalTime is treated as a Number.
        if (firstValue.getClass().equals(Boolean.class)) {
            myValue = (Boolean) firstValue;
            // Booleans chain left to right, each step comparing the running result with the next
            // value, so true == false == false gives false after the first step and true after the
            // second.
            for (int childCounter = 1; childCounter < node.jjtGetNumChildren(); childCounter++) {
                ASTAdditiveExpression nextChild = (ASTAdditiveExpression) node
                        .jjtGetChild(childCounter);
                Boolean nextBoolean = (Boolean) nextChild.jjtGetValue();
                // Here the operator is read from each following child, while the other branches
                // read the operator of this node.
                switch (nextChild.getOperator()) {
                case EQUAL:
                    myValue = myValue.equals(nextBoolean);
                    break;
                case UNEQUAL:
                    myValue = !myValue.equals(nextBoolean);
                    break;
                default:
                    break;
                }
            }
        } else if (firstValue.getClass().isEnum()) {
            // Covers Precision.UNDEFINED, which a variable leaf stores when its path is unknown,
            // as well as any other enum value.
            Class<Enum> enumeratedClass = (Class<Enum>) firstValue.getClass();
            // The first constant is looked up again by its upper-cased text; if that text names no
            // constant, this throws outside the try below and ends the visit.
            Enum firstValueAsEnum = Enum.valueOf(enumeratedClass, firstValue
                    .toString().toUpperCase(Constants.LOCALE));
            // In this and the following branches each pass overwrites the result, so with more
            // than two children only the comparison of the first value with the last one remains.
            for (int childCounter = 1; childCounter < node.jjtGetNumChildren(); childCounter++) {
                SimpleNode nextChild = (SimpleNode) node.jjtGetChild(childCounter);
                try {
                    // The right-hand value may be of any type; only its text, upper-cased with
                    // Constants.LOCALE, is used to find the constant in the first value's enum.
                    String enumeratedValueAsString = nextChild.jjtGetValue()
                            .toString();
                    if (enumeratedValueAsString != null) {
                        Enum enumeratedValue = Enum.valueOf(enumeratedClass,
                                enumeratedValueAsString.toUpperCase(Constants.LOCALE));
                        // compareTo orders constants by declaration, so for Precision UNDEFINED is
                        // smaller than EXPECTED and DEFAULT is smaller than ACTUAL, even though
                        // both carry 0.
                        int compare = firstValueAsEnum
                                .compareTo(enumeratedValue);
                        switch (node.getOperator()) {
                        case EQUAL:
                            myValue = compare == 0;
                            break;
                        case UNEQUAL:
                            myValue = compare != 0;
                            break;
                        case GREATER:
                            myValue = compare > 0;
                            break;
                        case SMALLER:
                            myValue = compare < 0;
                            break;
                        case GREATER_OR_EQUAL:
                            myValue = compare >= 0;
                            break;
                        case SMALLER_OR_EQUAL:
                            myValue = compare <= 0;
                            break;
                        default:
                            break;
                        }
                    }
                } catch (IllegalArgumentException ex) {
                    // A value that names no constant of the enum equals none of them.
                    myValue = node.getOperator() == Operator.UNEQUAL;
                    ex.printStackTrace();
                }
            }
        } else if (firstValue.getClass().equals(String.class)) {
            String firstString = (String) firstValue;
            for (int childCounter = 1; childCounter < node.jjtGetNumChildren(); childCounter++) {
                ASTAdditiveExpression nextChild = (ASTAdditiveExpression) node
                        .jjtGetChild(childCounter);
                String nextString = (String) nextChild.jjtGetValue();
                // Strings support only EQUAL and UNEQUAL, compared case-sensitively with equals;
                // the ordering operators leave the result unchanged.
                switch (node.getOperator()) {
                case EQUAL:
                    myValue = firstString.equals(nextString);
                    break;
                case UNEQUAL:
                    myValue = !firstString.equals(nextString);
                    break;
                default:
                    break;
                }
            }
        } else if (firstValue.getClass().equals(LocalTime.class)) {
            LocalTime firstTime = (LocalTime) firstValue;
            for (int childCounter = 1; childCounter < node.jjtGetNumChildren(); childCounter++) {
                ASTAdditiveExpression nextChild = (ASTAdditiveExpression) node
                        .jjtGetChild(childCounter);
                LocalTime nextTime = (LocalTime) nextChild.jjtGetValue();
                // LocalTime compares by time of day, so 08:30 compared with 07:00 gives a positive
                // value and GREATER holds; all six comparison operators apply.
                int compare = firstTime.compareTo(nextTime);
                switch (node.getOperator()) {
                case EQUAL:
                    myValue = compare == 0;
                    break;
                case UNEQUAL:
                    myValue = compare != 0;
                    break;
                case GREATER:
                    myValue = compare > 0;
                    break;
                case SMALLER:
                    myValue = compare < 0;
                    break;
                case GREATER_OR_EQUAL:
                    myValue = compare >= 0;
                    break;
                case SMALLER_OR_EQUAL:
                    myValue = compare <= 0;
                    break;
                default:
                    break;
                }
            }
        } else {
            // Any other value is cast to Number here, and every comparison is done on floatValue,
            // so an Integer 2 equals a Float 2.0.
            Number firstNumber = (Number) firstValue;
            for (int childCounter = 1; childCounter < node.jjtGetNumChildren(); childCounter++) {
                ASTAdditiveExpression nextChild = (ASTAdditiveExpression) node
                        .jjtGetChild(childCounter);
                Number nextValue = (Number) nextChild.jjtGetValue();
                switch (node.getOperator()) {
                case EQUAL:
                    // A missing right-hand value makes EQUAL false and UNEQUAL true; the ordering
                    // operators below need a non-null value.
                    myValue = nextValue != null
                            && firstNumber.floatValue() == nextValue.floatValue();
                    break;
                case UNEQUAL:
                    myValue = !(nextValue != null
                            && firstNumber.floatValue() == nextValue.floatValue());
                    break;
                case GREATER:
                    myValue = firstNumber.floatValue() > nextValue
                            .floatValue();
                    break;
                case SMALLER:
                    myValue = firstNumber.floatValue() < nextValue
                            .floatValue();
                    break;
                case GREATER_OR_EQUAL:
                    myValue = firstNumber.floatValue() >= nextValue
                            .floatValue();
                    break;
                case SMALLER_OR_EQUAL:
                    myValue = firstNumber.floatValue() <= nextValue
                            .floatValue();
                    break;
                default:
                    break;
                }
            }
        }
        node.jjtSetValue(myValue);
        return node.jjtGetValue();
    }

    @Override
    public Object visit(ASTAdditiveExpression node, Object data) {
        node.childrenAccept(this, data);

        SimpleNode firstChild = (SimpleNode) node.jjtGetChild(0);
        // With one child the value passes up unchanged and keeps its type, which is how booleans,
        // strings, times and enum values reach the equality node.
        if (node.jjtGetNumChildren() > 1) {
            /*
             * Take the number value as a float. Non-float numbers are read as
             * int values.
             */
            Number firstNumber = (Number) firstChild.jjtGetValue();
            // Only a Float keeps its fraction; any other Number, a Double included, is cut by
            // intValue toward zero, so 2.7 held as a Double becomes 2 before adding.
            float myValue;
            if (firstNumber instanceof Float) {
                myValue = firstNumber.floatValue();
            } else {
                myValue = firstNumber.intValue();
            }
            for (int childCounter = 1; childCounter < node.jjtGetNumChildren(); childCounter++) {
                ASTMultiplicativeExpression nextChild = (ASTMultiplicativeExpression) node
                        .jjtGetChild(childCounter);
                Number nextNumber = (Number) nextChild.jjtGetValue();
                float nextValue;
                if (nextNumber instanceof Float) {
                    nextValue = nextNumber.floatValue();
                } else {
                    nextValue = nextNumber.intValue();
                }
                // Each operator sits on the child it precedes, so for 5 - 2 + 1 the second child
                // carries MINUS and the third PLUS, giving 4.0. The first child's operator is not
                // read, and any other operator skips that child.
                switch (nextChild.getOperator()) {
                case PLUS:
                    myValue = myValue + nextValue;
                    break;
                case MINUS:
                    myValue = myValue - nextValue;
                    break;
                default:
                    break;
                }
            }
            // The stored sum is a boxed Float whatever the input types, so 1 + 2 reaches the
            // equality node as 3.0.
            node.jjtSetValue(myValue);
        } else {
            /*
             * in case this node delivers only one value object. No additive
             * operation is possible in this case.
             */
            node.jjtSetValue(firstChild.jjtGetValue());
        }
        return node.jjtGetValue();
    }

    @Override
    public Object visit(ASTMultiplicativeExpression node, Object data) {
        node.childrenAccept(this, data);

        int numberOfChildren = node.jjtGetNumChildren();
        SimpleNode firstChild = (SimpleNode) node.jjtGetChild(0);
        if (numberOfChildren > 1) {
            /*
             * Take the number value as a float. Non-float numbers are read as
             * int values. The result is always a float.
             */
            Number firstNumber = (Number) firstChild.jjtGetValue();
            float myValue;
            // As in the additive node, a non-Float first value is truncated by intValue, so a
            // Double 1.5 times 4 gives 4.0, not 6.0.
            if (firstNumber instanceof Float) {
                myValue = firstNumber.floatValue();
            } else {
                myValue = firstNumber.intValue();
            }
            for (int childCounter = 1; childCounter < numberOfChildren; childCounter++) {
                ASTUnaryExpression nextChild = (ASTUnaryExpression) node
                        .jjtGetChild(childCounter);
                Number nextNumber = (Number) nextChild.jjtGetValue();
                float nextValue;
                if (nextNumber instanceof Float) {
                    nextValue = nextNumber.floatValue();
                } else {
                    nextValue = nextNumber.intValue();
                }
                // The operator is stored on the unary child it precedes. Division is in
                // float, so 7 / 2 gives 3.5, and dividing by zero gives Infinity or NaN instead of
                // throwing.
                switch (nextChild.getOperator()) {
                case MULTIPLY:
                    myValue = myValue * nextValue;
                    break;
                case DIVIDE:
                    myValue = myValue / nextValue;
                    break;
                default:
                    break;
                }
            }
            // Stored as a boxed Float, so the equality node compares it through floatValue like
            // any other number.
            node.jjtSetValue(myValue);
        } else {
            /*
             * in case this node delivers only one value object. No
             * multiplicative operation is possible in this case.
             */
            node.jjtSetValue(firstChild.jjtGetValue());
        }
        return node.jjtGetValue();
    }

    @Override
    public Object visit(ASTUnaryExpression node, Object data) {
        node.childrenAccept(this, data);

        SimpleNode firstChild = (SimpleNode) node.jjtGetChild(0);
        // Only the first child's value is passed up. The multiplicative parent reads this node's
        // operator.
        node.jjtSetValue(firstChild.jjtGetValue());
        return node.jjtGetValue();
    }

    /**
     * Leafs in the parse tree. Read the value of the variable.
     */
    @Override
    public Object visit(ASTCoProcessVariable node, Object data) {
        // Starts as Precision.UNDEFINED, so an unknown path yields that enum constant, and the
        // equality node then handles it in its enum branch; comparing it with a name outside
        // Precision counts as not equal.
        Object o = Precision.UNDEFINED;
        String path = node.getPath();
        if (isKnownVariable(path)) {
            // A non-null index selects the indexed lookup, and the index is passed on as its text.
            if (node.getIndex() != null) {
                o = readIndexedVariable(path, node.getIndex());
            } else {
                o = readVariable(path);
            }
        }
        // The value is stored on the node because parents read it with jjtGetValue, not from this
        // return value.
        node.jjtSetValue(o);
        return o;
    }

    @Override
    public Object visit(ASTTimeLiteral node, Object data) {
        // Literal leaves compute nothing: they return the value the node already holds and do not
        // set it, so that value must be stored on the node before the tree is visited.
        return node.jjtGetValue();
    }

    @Override
    public Object visit(ASTIntegerLiteral node, Object data) {
        return node.jjtGetValue();
    }

    @Override
    public Object visit(ASTFloatingPointLiteral node, Object data) {
        return node.jjtGetValue();
    }

    /**
     * This Boolean feeds the equality node's Boolean branch and the AND and OR folds.
     */
    @Override
    public Object visit(ASTBooleanLiteral node, Object data) {
        return node.jjtGetValue();
    }

    @Override
    public Object visit(ASTEnumeratedLiteral node, Object data) {
        // The equality node uses only this value's text, upper-cased, to find a constant of the
        // left-hand value's enum.
        return node.jjtGetValue();
    }

    @Override
    public Object visit(ASTStringLiteral node, Object data) {
        // The equality node compares this value with String.equals, so case matters.
        return node.jjtGetValue();
    }

    /**
     * Query the variable namespace for the variable with the specified 'path'. If it's 
     * no known variable, false should be returned and Precision 'undefined' is assigned;
     * 
     * @param path the path of the variable
     * @return true if found, false otherwise
     */
    protected abstract boolean isKnownVariable(String path);

    /**
     * Read the indexed variable from the namespace
     * 
     * @param path
     *            path of the main variable
     * @param index
     *            index of the variable as a string literal.
     * @return the requested value
     */
    protected abstract Object readIndexedVariable(String path, String index);

    /**
     * Read the variable from the namespace
     * 
     * @param path
     *            path of the main variable
     * @return the requested value
     */
    protected abstract Object readVariable(String path);
}
