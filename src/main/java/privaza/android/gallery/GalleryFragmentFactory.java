/*
 * Maps feature type ids to gallery fragments and passes back presses to them. Id "8" gives
 * GalleryFragment and "17" gives FolderGalleryFragment; any other id gives null from
 * createFragment and false from handleBackPress.
 */
package privaza.android.gallery;

import android.support.v4.app.Fragment;

import privaza.android.baselib.BaseFragment;

public class GalleryFragmentFactory extends Fragment {

    /**
     * Final fields with constant initializers are constant variables, which is what lets them
     * serve as case labels.
     */
    final String albumTypeId="8",folderTypeId="17";

    public Fragment createFragment(String featureTypeId) {
        BaseFragment fragment = null;
        switch (featureTypeId) {
            case albumTypeId:
                fragment = new GalleryFragment();
                break;
            case folderTypeId:
                fragment = new FolderGalleryFragment();
                break;

        }

        return fragment;
    }

    /**
     * The fragment must match the type built for that id, or the cast throws ClassCastException.
     * The result comes straight from navigateBack or goBack, and for goBack true means there is
     * nothing left to go back to.
     */
    public boolean handleBackPress(String featureTypeId,Fragment fragment) {
        boolean handled = false;
        switch (featureTypeId) {
            case albumTypeId:
                GalleryFragment galleryFragment = (GalleryFragment)fragment;
                handled = galleryFragment.navigateBack();
                break;
            case folderTypeId:
                FolderGalleryFragment folderGalleryFragment =(FolderGalleryFragment)fragment;
                handled = folderGalleryFragment.goBack();
                break;
        }
        return handled;
    }

}
