/*
 * Three states a schedule's status can take, chosen when parsing schedule JSON.
 */
package com.brabevik.hilastudio.Objects;

public enum scheduleStaus {
    FULL,
    NORMAL,
    STANDBY
}
