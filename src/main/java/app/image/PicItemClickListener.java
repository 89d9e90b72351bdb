/*
 * Handles a tap on a photo tile. The first tile of the "all" album starts the camera. A tap on any
 * other tile either finishes at once in single-pick mode or toggles that photo in the selected
 * list. After a toggle it redraws the grid and sets the done button and the count badge from the
 * new size of the selection.
 */
package app.image;

import android.view.View;
import android.widget.AdapterView;

import app.util.CommonUtils;

import cn.teldeza.water.selectpic.SelectPicsActivity;
import cn.teldeza.water.selectpic.SelectPicsActivity.PhotoItem;

public class PicItemClickListener implements AdapterView.OnItemClickListener {

    public final SelectPicsActivity activity;
    public PicItemClickListener(SelectPicsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Grid positions line up with the shared photo list because the camera placeholder is an
        // item of that list.
        PhotoItem photo = SelectPicsActivity.getAllPhotos(activity).get(position);
        // the first tile of the "all" album opens the camera
        if (SelectPicsActivity.getCurrentAlbumIndex(activity) == 0 && position == 0) {
            SelectPicsActivity.openCameraFor(activity);
        } else {
            // With a maximum of 1 the tapped photo is added and the picker closes at once, without
            // toggling its flag.
            if (SelectPicsActivity.getMaxSelectCount(activity) == 1) {
                SelectPicsActivity.getSelectedPhotos(activity).add(photo);
                SelectPicsActivity.finishWithSelectionFor(activity);
            } else {
                photo.selected = !photo.selected;
                if (!photo.selected) {
                    // Only the first selected entry whose path matches is removed. Matching is by
                    // path, not by object, so a copy with the same path is found too.
                    for (int i = 0; i < SelectPicsActivity.getSelectedPhotos(activity).size(); i++) {
                        PhotoItem temp = SelectPicsActivity.getSelectedPhotos(activity).get(i);
                        if (temp.path.equals(photo.path)) {
                            SelectPicsActivity.getSelectedPhotos(activity).remove(i);
                            break;
                        }
                    }
                } else {
                    // The photo is added only while the selection is below the maximum. At the
                    // limit the flag is flipped back and a toast is shown. For example, with a
                    // maximum of 9 and 9 selected, the tenth tap changes nothing.
                    if (SelectPicsActivity.getMaxSelectCount(activity) > SelectPicsActivity.getSelectedPhotos(activity).size()) {
                        SelectPicsActivity.getSelectedPhotos(activity).add(photo);
                    } else {
                        photo.selected = !photo.selected;
                        CommonUtils.showToast(activity.getApplicationContext(), "超出可选图片数量");
                    }
                }
                SelectPicsActivity.getPhotoAdapter(activity).notifyDataSetChanged();
                if (SelectPicsActivity.getSelectedPhotos(activity).size() != 0) {
                    SelectPicsActivity.getDoneButton(activity).setEnabled(true);
                    SelectPicsActivity.getSelectedCountView(activity).setVisibility(View.VISIBLE);
                    // A maximum above 999 shows the bare count, for example "4". Otherwise the
                    // badge shows count over maximum, for example "4/9".
                    if (SelectPicsActivity.getMaxSelectCount(activity) > 999) {
                        SelectPicsActivity.getSelectedCountView(activity).setText(SelectPicsActivity.getSelectedPhotos(activity).size() + "");
                    } else {
                        SelectPicsActivity.getSelectedCountView(activity).setText(SelectPicsActivity.getSelectedPhotos(activity).size() + "/" + SelectPicsActivity.getMaxSelectCount(activity));
                    }
                } else {
                    SelectPicsActivity.getDoneButton(activity).setEnabled(false);
                    SelectPicsActivity.getSelectedCountView(activity).setVisibility(View.GONE);
                }
            }
        }
    }
}
