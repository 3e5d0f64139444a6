/*
 * Maps the integer card type ids 1 and 2 to enum constants; fromInt returns null for any other id.
 */
package com.brabevik.hilastudio.Objects;

public enum CardType {
    MONTHLY(1),
    BYPASS(2);

    private int _value;
    CardType(int Value) {
        this._value = Value;
    }

    public int getValue() {
        return _value;
    }
    public static CardType fromInt(int i) {
        for (CardType b : CardType.values()) {
            if (b.getValue() == i) { return b; }
        }
        return null;
    }
}
