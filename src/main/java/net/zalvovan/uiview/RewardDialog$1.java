package net.zalvovan.uiview;

import android.view.View;

/**
 * OK button handler; cancel fires any cancel listener before the dialog is dismissed.
 */
class RewardDialog$1 implements View.OnClickListener {
    final RewardDialog dialog;

    RewardDialog$1(RewardDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.cancel();
        dialog.dismiss();
    }
}
