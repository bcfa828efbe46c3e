/*
 * Names for the string resource ids the shared code reads, each equal to its R.string entry.
 * Adding or renaming a string resource needs a matching line here. The constants are plain ints
 * taken from R, so the texts themselves live only in the resource files.
 */
package common.android;

import com.velsator.mobile.R;

/**
 * Resource ids the code reads under these names; each points at the R entry aapt makes.
 */
public final class StringIds
{
	public static final int actionSheetTitle = R.string.actionSheetTitle;
	public static final int appName = R.string.appName;
	public static final int buttonCancel = R.string.buttonCancel;
	public static final int buttonOk = R.string.buttonOk;
	public static final int callsNotAvailable = R.string.callsNotAvailable;
	public static final int cameraLabel = R.string.cameraLabel;
	/**
	 * cancel, buttonCancel and dialogCancel are separate resources, so changing one text leaves
	 * the other two as they are.
	 */
	public static final int cancel = R.string.cancel;
	public static final int contactAddLabel = R.string.contactAddLabel;
	public static final int contactEditLabel = R.string.contactEditLabel;
	public static final int contactExistsMessage = R.string.contactExistsMessage;
	public static final int deleteFilesPrompt = R.string.deleteFilesPrompt;
	public static final int deleteFoldersPrompt = R.string.deleteFoldersPrompt;
	public static final int dialogCancel = R.string.dialogCancel;
	public static final int dialogConfirm = R.string.dialogConfirm;
	public static final int dialogTitle = R.string.dialogTitle;
	public static final int emailMissing = R.string.emailMissing;
	public static final int emailPrompt = R.string.emailPrompt;
	public static final int exitConfirm = R.string.exitConfirm;
	public static final int galleryLabel = R.string.galleryLabel;
	public static final int loading = R.string.loading;
	public static final int logMailBody = R.string.logMailBody;
	public static final int mailSent = R.string.mailSent;
	public static final int nfcUnsupportedMessage = R.string.nfcUnsupportedMessage;
	public static final int noSelection = R.string.noSelection;
	public static final int noticeTitle = R.string.noticeTitle;
	/**
	 * ok and buttonOk are likewise separate entries.
	 */
	public static final int ok = R.string.ok;
	public static final int smsNotAvailable = R.string.smsNotAvailable;
	/**
	 * Each of the four timeout strings maps to its own resource.
	 */
	public static final int timeoutCancel = R.string.timeoutCancel;
	public static final int timeoutMessage = R.string.timeoutMessage;
	public static final int timeoutTitle = R.string.timeoutTitle;
	public static final int timeoutWait = R.string.timeoutWait;
	public static final int zipProgress = R.string.zipProgress;
}
