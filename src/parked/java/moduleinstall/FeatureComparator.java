/*
 * Orders Feature objects by name and then by version, both ascending, through one shared INSTANCE.
 */
package moduleinstall;

import android.os.Parcelable;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.moduleinstall.internal.ApiFeatureRequest;

import java.util.Comparator;

public final class FeatureComparator implements Comparator {

    public static final FeatureComparator INSTANCE = new FeatureComparator();
    
    @Override
    public final int compare(Object o1, Object obj) {
        Feature feature = (Feature)obj;
        Feature feature2 = (Feature)o1;
        // Reading CREATOR makes sure ApiFeatureRequest is initialized.
        Parcelable.Creator<ApiFeatureRequest> creator = ApiFeatureRequest.CREATOR;
        // When the names differ, String order decides, so "a" sorts before "b" whatever their
        // versions. Only equal names reach the numeric comparison, so ("x",2) sorts after ("x",1).
        if(!feature2.getName().equals(feature.getName())) {
            return feature2.getName().compareTo(feature.getName());
        }
        return Long.compare(feature2.getVersion(), feature.getVersion());
    }
}
