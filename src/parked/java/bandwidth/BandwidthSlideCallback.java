/*
 * Adapts SlideChooseView callbacks to a BandwidthSettingFragment. A chosen option index goes to
 * the fragment's static onBandwidthOptionSelected together with the held fragment.
 */
package bandwidth;

import com.lanmerex.premium.BandwidthSettingFragment;

import org.telegram.ui.Components.SlideChooseView;
import org.telegram.ui.Components.SlideChooseDefaults;

public final class BandwidthSlideCallback implements SlideChooseView.Callback{
    public final BandwidthSettingFragment fragment;

    public BandwidthSlideCallback(BandwidthSettingFragment bandwidthSettingFragment){
        this.fragment=bandwidthSettingFragment;
    }

    @Override
    public final void onOptionSelected(int i){
        // The index is forwarded as received, without range checks.
        BandwidthSettingFragment.onBandwidthOptionSelected(this.fragment,i);
    }

    // Delegates to the callback's shared default handling.
    @Override
    public void onTouchEnd(){
        SlideChooseDefaults.onTouchEnd(this);
    }
}
