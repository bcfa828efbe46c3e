/*
 * A LoginActivity subclass that adds no members, so it behaves exactly as LoginActivity.
 */
package com.velsator.mobile.ui;

public class LoginActivityInvisible extends LoginActivity {

}
