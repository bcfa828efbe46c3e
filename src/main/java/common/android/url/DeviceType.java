/*
 * The device classes returned by AndroidHelper.getDeviceType, split at a 6.5-inch diagonal.
 */
package common.android.url;

/**
 * DeviceType.
 *
 * This is a helper class being used to specify an device type like SMARTPHONE or TABLET.
 *
 */
public enum DeviceType
{
	SMARTPHONE, TABLET;
}
