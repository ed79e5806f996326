/*
 * Privacy policy screen using the shared policy web page handling.
 */
package org.fenlador.carguide.activities;

public class PrivacyPolicyActivity extends PoliciesActivity {

}
