package bannerdata;

import com.lanmerex.config.data.Banner;

import java.util.List;

/** What a banner carousel shows: a list of banners (image and target). */
public interface BannerContent {
    List<Banner> getBanners();
}
