/*
 * Shows a thirteen-page user manual one image at a time, with Previous, Next and Return buttons.
 * onViewCreated binds the views, makes this fragment the click listener for all three buttons and
 * shows page 0. onClick then moves between pages through showPage, which stores the index in
 * mCurrentPage, picks a drawable by page and locale, and calls updateUi to enable or disable the
 * buttons. showPage ignores indexes of 13 or more, while Return, or Previous on the first page,
 * closes the host activity.
 */
package com.norlanor.nitetronic.usermanual;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.norlanor.nitetronic.login.R;
import com.norlanor.nitetronic.helper.Utils;

import java.io.IOException;

public class UserManualRendererFragment extends Fragment implements View.OnClickListener {
    /**
     * Index of the page on display, from 0 to 12 when it is reached through the buttons. showPage
     * writes it, and updateUi and onClick read it.
     */
    private int mCurrentPage;
    private ImageView mImageView;
    private Button mButtonPrevious;
    private Button mButtonNext;
    private Button mButtonReturn;


    /**
     * Key string for the current page index.
     */
    private static final String STATE_CURRENT_PAGE_INDEX = "current_page_index";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated with attachToRoot set to false because the framework adds the
        // returned view to the container itself.
        View view = inflater.inflate(R.layout.fragment_usermanual_renderer, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // These IDs must exist in fragment_usermanual_renderer with the matching view types,
        // because the listener calls below use the results without a null check.
        mImageView = (ImageView) view.findViewById(R.id.image);
        mButtonPrevious = (Button) view.findViewById(R.id.previous);
        mButtonNext = (Button) view.findViewById(R.id.next);
        mButtonReturn = (Button) view.findViewById(R.id.um_return);
        // Bind events.
        mButtonPrevious.setOnClickListener(this);
        mButtonNext.setOnClickListener(this);
        mButtonReturn.setOnClickListener(this);

        // The index is reset here each time the view is created, so a recreated fragment opens at
        // page 0 again.
        mCurrentPage = 0;

        // showPage(0) also runs updateUi, which leaves Previous disabled and Next enabled at the
        // start.
        showPage(0);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onDetach() {
        super.onDetach();

    }


    /**
     * Nothing is added to the bundle beyond the superclass state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void openRenderer(Context context) throws IOException {

    }

    private void closeRenderer() throws IOException {

    }

    /**
     * Shows the specified manual page, picking the image for the current locale.
     *
     * @param index The page index.
     */
    private void showPage(int index) {
        // Only the upper bound is checked. An index of 13 or more leaves the page, image and
        // buttons unchanged, so showPage(13) does nothing. A lower index, even a negative one, is
        // stored and passed on to updateUi.
        if (13 > index) {
            mCurrentPage = index;

        // Language and country give forms such as "zh_CN" or "de_DE", without a script tag. Only
        // simplified Chinese mainland matches exactly; "zh_TW" and other locales fall back to English.
        String countryLanguage = Utils.languageAndCountry();


        // Page n shows drawable slide(n+1) with a locale suffix, so page 0 uses slide1_* and page
        // 12 uses slide13_*. Every case repeats the same four-way locale test.
        switch (mCurrentPage) {
            case 0:
                // The tests run in order: an exact zh_CN first, then de_, then ja_, and English
                // otherwise. For example, "de_AT" gives slide1_de, "ja_JP" gives slide1_ja and
                // "fr_FR" gives slide1_en.
                if (countryLanguage.equals("zh_CN")) {
                    mImageView.setImageResource(R.drawable.slide1_cn);
                } else if (countryLanguage.contains("de_")) {
                    mImageView.setImageResource(R.drawable.slide1_de);
                } else if (countryLanguage.contains("ja_")){
                    mImageView.setImageResource(R.drawable.slide1_ja);
                } else {
                    mImageView.setImageResource(R.drawable.slide1_en);
                }
                break;

            case 1:
                if (countryLanguage.equals("zh_CN")) {
                    mImageView.setImageResource(R.drawable.slide2_cn);
                } else if (countryLanguage.contains("de_")) {
                    mImageView.setImageResource(R.drawable.slide2_de);
                } else if (countryLanguage.contains("ja_")){
                    mImageView.setImageResource(R.drawable.slide2_ja);
                } else {
                    mImageView.setImageResource(R.drawable.slide2_en);
                }
                break;
            case 2:
                if (countryLanguage.equals("zh_CN")) {
                    mImageView.setImageResource(R.drawable.slide3_cn);
                } else if (countryLanguage.contains("de_")) {
                    mImageView.setImageResource(R.drawable.slide3_de);
                } else if (countryLanguage.contains("ja_")){
                    mImageView.setImageResource(R.drawable.slide3_ja);
                } else {
                    mImageView.setImageResource(R.drawable.slide3_en);
                }
                break;
            case 3:
                if (countryLanguage.equals("zh_CN")) {
                    mImageView.setImageResource(R.drawable.slide4_cn);
                } else if (countryLanguage.contains("de_")) {
                    mImageView.setImageResource(R.drawable.slide4_de);
                } else if (countryLanguage.contains("ja_")){
                    mImageView.setImageResource(R.drawable.slide4_ja);
                } else {
                    mImageView.setImageResource(R.drawable.slide4_en);
                }
                break;
            case 4:
                if (countryLanguage.equals("zh_CN")) {
                    mImageView.setImageResource(R.drawable.slide5_cn);
                } else if (countryLanguage.contains("de_")) {
                    mImageView.setImageResource(R.drawable.slide5_de);
                } else if (countryLanguage.contains("ja_")){
                    mImageView.setImageResource(R.drawable.slide5_ja);
                } else {
                    mImageView.setImageResource(R.drawable.slide5_en);
                }
                break;
            case 5:
                if (countryLanguage.equals("zh_CN")) {
                    mImageView.setImageResource(R.drawable.slide6_cn);
                } else if (countryLanguage.contains("de_")) {
                    mImageView.setImageResource(R.drawable.slide6_de);
                } else if (countryLanguage.contains("ja_")){
                    mImageView.setImageResource(R.drawable.slide6_ja);
                } else {
                    mImageView.setImageResource(R.drawable.slide6_en);
                }
                break;
            case 6:
                if (countryLanguage.equals("zh_CN")) {
                    mImageView.setImageResource(R.drawable.slide7_cn);
                } else if (countryLanguage.contains("de_")) {
                    mImageView.setImageResource(R.drawable.slide7_de);
                } else if (countryLanguage.contains("ja_")){
                    mImageView.setImageResource(R.drawable.slide7_ja);
                } else {
                    mImageView.setImageResource(R.drawable.slide7_en);
                }
                break;
            case 7:
                if (countryLanguage.equals("zh_CN")) {
                    mImageView.setImageResource(R.drawable.slide8_cn);
                } else if (countryLanguage.contains("de_")) {
                    mImageView.setImageResource(R.drawable.slide8_de);
                } else if (countryLanguage.contains("ja_")){
                    mImageView.setImageResource(R.drawable.slide8_ja);
                } else {
                    mImageView.setImageResource(R.drawable.slide8_en);
                }
                break;
            case 8:
                if (countryLanguage.equals("zh_CN")) {
                    mImageView.setImageResource(R.drawable.slide9_cn);
                } else if (countryLanguage.contains("de_")) {
                    mImageView.setImageResource(R.drawable.slide9_de);
                } else if (countryLanguage.contains("ja_")){
                    mImageView.setImageResource(R.drawable.slide9_ja);
                } else {
                    mImageView.setImageResource(R.drawable.slide9_en);
                }
                break;
            case 9:
                if (countryLanguage.equals("zh_CN")) {
                    mImageView.setImageResource(R.drawable.slide10_cn);
                } else if (countryLanguage.contains("de_")) {
                    mImageView.setImageResource(R.drawable.slide10_de);
                } else if (countryLanguage.contains("ja_")){
                    mImageView.setImageResource(R.drawable.slide10_ja);
                } else {
                    mImageView.setImageResource(R.drawable.slide10_en);
                }
                break;
            case 10:
                if (countryLanguage.equals("zh_CN")) {
                    mImageView.setImageResource(R.drawable.slide11_cn);
                } else if (countryLanguage.contains("de_")) {
                    mImageView.setImageResource(R.drawable.slide11_de);
                } else if (countryLanguage.contains("ja_")){
                    mImageView.setImageResource(R.drawable.slide11_ja);
                } else {
                    mImageView.setImageResource(R.drawable.slide11_en);
                }
                break;
            case 11:
                if (countryLanguage.equals("zh_CN")) {
                    mImageView.setImageResource(R.drawable.slide12_cn);
                } else if (countryLanguage.contains("de_")) {
                    mImageView.setImageResource(R.drawable.slide12_de);
                } else if (countryLanguage.contains("ja_")){
                    mImageView.setImageResource(R.drawable.slide12_ja);
                } else {
                    mImageView.setImageResource(R.drawable.slide12_en);
                }
                break;
            case 12:
                if (countryLanguage.equals("zh_CN")) {
                    mImageView.setImageResource(R.drawable.slide13_cn);
                } else if (countryLanguage.contains("de_")) {
                    mImageView.setImageResource(R.drawable.slide13_de);
                } else if (countryLanguage.contains("ja_")){
                    mImageView.setImageResource(R.drawable.slide13_ja);
                } else {
                    mImageView.setImageResource(R.drawable.slide13_en);
                }
                break;
            // Only a negative index reaches this branch, because indexes of 13 or more are
            // filtered out above. No image is set, but updateUi still runs.
            default:
                break;
            }



            // Update the UI, in case the page didn't actually change.
            updateUi();
        }
    }

    /**
     * Updates the state of the 'Previous' and 'Next' buttons and the title.
     */
    private void updateUi() {
        // The page count is fixed at 13 and must match both the bound in showPage and the number
        // of cases in its switch.
        int index = mCurrentPage;
        int pageCount = 13;

        // For example, Previous is disabled at page 0. At page 12, 12 + 1 < 13 is false, so Next
        // is disabled. Pages 1 to 11 enable both buttons.
        mButtonPrevious.setEnabled(0 < index);
        mButtonNext.setEnabled(index + 1 < pageCount);
        // Every page sets the same title resource, and the title does not include the page number.
        getActivity().setTitle(R.string.usermanual_title);
    }

    /**
     * Returns the index of the page currently shown.
     *
     * @return The current page index.
     */
    public int getCurrentPage() {
        // Reads the field that showPage sets, so it gives the last index accepted, never one that
        // the bound rejected.
        return mCurrentPage;
    }

    @Override
    public void onClick(View view) {
        // Only the three bound button IDs are handled, and a click from any other view has no
        // effect.
        switch (view.getId()) {
            case R.id.next: {
                // There is no bound check here. showPage ignores indexes from 13 up, and updateUi
                // disables Next on the last page.
                showPage(mCurrentPage + 1);
                break;
            }
            case R.id.previous: {
                // At page 0 or below, Previous closes the host activity instead of asking showPage
                // for a negative index.
                if (0 >= mCurrentPage) {
                    getActivity().finish();
                } else {
                    showPage(mCurrentPage - 1);
                }
                break;
            }
            case R.id.um_return: {
                // Return closes the host activity whatever page is on display.
                getActivity().finish();
                break;
            }
        }
    }
}
