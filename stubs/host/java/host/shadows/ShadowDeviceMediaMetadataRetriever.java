/*
 * Stands in for the device's media metadata retriever on top of Robolectric's
 * ShadowMediaMetadataRetriever, which answers null for a file it knows nothing of. A device refuses
 * data it cannot read as media: setDataSource(String) throws IllegalArgumentException for a source
 * with no metadata and no frame registered (a file that holds no media), and otherwise does what
 * Robolectric's does.
 */
package host.shadows;

import android.media.MediaMetadataRetriever;

import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@Implements(MediaMetadataRetriever.class)
public class ShadowDeviceMediaMetadataRetriever extends ShadowMediaMetadataRetriever {

    @Implementation
    @Override
    protected void setDataSource(String path) {
        super.setDataSource(path);
        DataSource source = DataSource.toDataSource(path);
        Map<DataSource, ?> metadata =
                ReflectionHelpers.getStaticField(ShadowMediaMetadataRetriever.class, "metadata");
        Map<DataSource, ?> frames =
                ReflectionHelpers.getStaticField(ShadowMediaMetadataRetriever.class, "frames");
        if (!metadata.containsKey(source) && !frames.containsKey(source)) {
            throw new IllegalArgumentException("No media in " + path);
        }
    }
}
