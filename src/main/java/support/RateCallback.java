package support;

// Told which button of the rate dialog was pressed: 0 rate, 1 later, 2 never.
public interface RateCallback {
    /**
     * Takes the same values as RateDialogListener's which. It is called after the preferences are
     * written.
     */
    void onClickButton(int which);
}
