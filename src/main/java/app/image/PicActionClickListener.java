/*
 * Routes taps on the picker's fixed controls to actions on SelectPicsActivity: finishing with the
 * selection, opening or closing the album popup, and asking again for storage permission. Each
 * branch compares the clicked view by identity with a view read through the activity's static
 * accessors.
 */
package app.image;

import android.view.View;

import cn.teldeza.water.selectpic.SelectPicsActivity;

import lib.view.anim.ViewAnimUtil;

public class PicActionClickListener implements View.OnClickListener {

    public final SelectPicsActivity activity;
    public PicActionClickListener(SelectPicsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The done button returns whatever is in the selected list at that moment.
        if (view == SelectPicsActivity.getDoneButton(activity)) {
            SelectPicsActivity.finishWithSelectionFor(activity);
        } else if (view == SelectPicsActivity.getAlbumSwitchButton(activity) || view == SelectPicsActivity.getAlbumPopup(activity)) {
            // toggle the album popup
            if (SelectPicsActivity.getAlbumPopup(activity).getVisibility() == View.VISIBLE) {
                SelectPicsActivity.getPhotoGrid(activity).setEnabled(true);
                SelectPicsActivity.getAlbumPopup(activity).setVisibility(View.GONE);
                ViewAnimUtil.rotate(SelectPicsActivity.getFolderIcon(activity), 0);
            } else {
                SelectPicsActivity.getAlbumPopup(activity).setVisibility(View.VISIBLE);
                SelectPicsActivity.getPhotoGrid(activity).setEnabled(false);
                ViewAnimUtil.rotate(SelectPicsActivity.getFolderIcon(activity), 180);
            }
        } else if (view == SelectPicsActivity.getPermissionHint(activity)) {
            SelectPicsActivity.requestStoragePermissionFor(activity, true);
        } else if (view == SelectPicsActivity.getAlbumPopup(activity)) {
            SelectPicsActivity.getAlbumPopup(activity).setVisibility(View.GONE);
            SelectPicsActivity.getPhotoGrid(activity).setEnabled(true);
        }
    }
}
