/*
 * Runs ActivationActivity's registration flow unchanged under a separate activity class.
 */
package com.velsator.mobile.ui;

public class ActivationActivityInvisible extends ActivationActivity
{

}
