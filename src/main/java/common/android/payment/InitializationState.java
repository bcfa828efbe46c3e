/*
 * States a payment provider reports through getInitState during its setup.
 */
package common.android.payment;

public enum InitializationState
{
	NotInitialized,
	InitializedCorrectly,
	InitializedWithErrors,
	InitializationInProgress,
	InitializationFailed;

}
