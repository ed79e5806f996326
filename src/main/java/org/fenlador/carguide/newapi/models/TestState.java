/*
 * Holds a test-state id and name; the three constants are the known ids.
 */
package org.fenlador.carguide.newapi.models;

import java.io.Serializable;

class TestState implements Serializable {
    static final int TEST_STATE_ID_NOT_TESTED = 1, TEST_STATE_ID_IN_TEST = 2,
            TEST_STATE_ID_TESTED = 3;

    int testStateId;
    String testStateName;
}
