package app.ui.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ListFragmentTest {

    /** The pull-to-refresh list (built on the refresh layout) shows its empty view only while the list has no rows. */
    @Test
    public void emptyViewFollowsTheRowCount() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ListFragment fragment = new ListFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        assertNotNull(fragment.getRefreshLayout());

        Rows rows = new Rows();
        fragment.getRecyclerView().setAdapter(rows);
        fragment.updateRefreshState();
        assertEquals(View.VISIBLE, fragment.getEmptyView().getVisibility());

        rows.count = 3;
        fragment.updateRefreshState();
        assertEquals(View.GONE, fragment.getEmptyView().getVisibility());
    }

    private static class Rows extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        int count;

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(new View(parent.getContext())) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            return count;
        }
    }
}
