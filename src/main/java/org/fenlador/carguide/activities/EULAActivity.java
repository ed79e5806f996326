package org.fenlador.carguide.activities;

/**
 * Shows the licence agreement with all of PoliciesActivity's page handling and adds nothing of its
 * own.
 */
public class EULAActivity extends PoliciesActivity {

}
