package banneradapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmerex.banner.holder.IViewHolder;
import com.lanmerex.banner.util.BannerUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of a banner carousel. With looping on and more than one item, a copy of the last item
 * comes first and a copy of the first item last (count + 2 pages), so the carousel can wrap
 * around; subclasses create and bind pages by real position (IViewHolder).
 */
public abstract class BaseBannerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> implements IViewHolder<T, VH> {

    protected final List<T> mDatas = new ArrayList<>();
    private boolean loop = true;

    public BaseBannerAdapter(List<T> datas) {
        setDatas(datas);
    }

    public void setDatas(List<T> datas) {
        mDatas.clear();
        if (datas != null) {
            mDatas.addAll(datas);
        }
        notifyDataSetChanged();
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
        notifyDataSetChanged();
    }

    public boolean isLoop() {
        return loop && mDatas.size() > 1;
    }

    public int getRealCount() {
        return mDatas.size();
    }

    public int getRealPosition(int position) {
        return BannerUtils.getRealPosition(isLoop(), position, getRealCount());
    }

    public T getData(int realPosition) {
        return realPosition >= 0 && realPosition < mDatas.size() ? mDatas.get(realPosition) : null;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return onCreateHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        int real = getRealPosition(position);
        onBindView(holder, getData(real), real, getRealCount());
    }

    @Override
    public int getItemCount() {
        return isLoop() ? getRealCount() + 2 : getRealCount();
    }
}
