/*
 * Presents a tree of Section objects to a RecyclerView MultiTypeAdapter as one flat list.
 * Top-level sections are laid end to end, and a global position is found by subtracting each
 * section's count in turn. Edits deep in the tree send their notifications through one shared
 * OffsetObserver. Its offset is raised by the counts of the earlier siblings before each descent
 * and lowered again afterwards, so a section's local positions arrive as adapter positions. Until
 * attach supplies an adapter, edits change the data but send no notifications.
 */
package section;

import androidx.arch.core.util.Function;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmerex.TmExApp.adapter.Attachable;
import com.lanmerex.TmExApp.adapter.MultiTypeAdapter;
import com.lanmerex.TmExApp.adapter.SelectGroupAdapter;

import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import action.BatchAction;

public class SectionAdapter extends SelectGroupAdapter<Object> implements Attachable
{
    /**
     * Position order is the order of this list. setSections replaces the list as a whole.
     */
    public List<Section> sections=new LinkedList<>();
    public MultiTypeAdapter adapter;

    /**
     * Shared by every traversal. Each descent must return offset to its earlier value, or later
     * notifications land at shifted positions.
     */
    public final OffsetObserver observer=new OffsetObserver();
    @Override
    public void attach(MultiTypeAdapter adapter)
    {
        // The old adapter is cleared only if it still shows this data, so an adapter that has
        // since been given other data is left alone.
        if(this.adapter!=null&&this.adapter.getData()==this)
        {
            this.adapter.setData(null);
            this.adapter.notifyDataSetChanged();
        }
        this.adapter=adapter;
        // Keeps nested-section notifications going to the same adapter this object feeds.
        observer.adapter=adapter;
        if(adapter!=null)
        {
            adapter.setData(this);
            this.adapter.notifyDataSetChanged();
        }
    }
    public boolean visitItemById(int sectionId,Visitor visitor)
    {
        // visitItems needs the top-level section itself to pass the predicate, so this id is only
        // matched among top-level sections.
        return visitItems(x->x.sectionId==sectionId,visitor);
    }

    public boolean visitItems(Function<Section,Boolean> predicator,Visitor visitor)
    {
        int total=0;
        for(Section section:sections)
        {
            observer.offset+=total;
            // While the visitor runs, offset equals the start position of this section. With
            // counts 3 and 4, visiting the second sets offset to 3, so onItemRangeChanged(1,1)
            // notifies position 4. A visitor returning true stops the walk.
            boolean ok=predicator.apply(section)&&section.visit(predicator,visitor,observer);
            observer.offset-=total;
            if(ok)
            {
                return true;
            }
            total+=section.getCount();
        }
        return false;
    }
    /**
     * Sections are checked in list order, and the loop stops at the first one whose allMatch
     * returns false, so later sections never see the action.
     */
    public void dispatchEvent(BatchAction action)
    {
        for(Section section:sections)
        {
            if(!section.allMatch(action))
            {
                break;
            }
        }
    }
    public void notifyChanged()
    {
        if(adapter!=null)
        {
            adapter.notifyDataSetChanged();
        }
    }

    public MultiTypeAdapter getAdapter()
    {
        return adapter;
    }
    public Section findItemById(int sectionId)
    {
        for(Section section:sections)
        {
            if(section.sectionId==sectionId)
            {
                return section;
            }
        }
        return null;
    }

    public ListIterator sectionIterator()
    {
        return sections.listIterator();
    }
    /**
     * With a null parentId the section goes at the top level; otherwise each top-level section is
     * asked to place it under the group with that id. Returns false only when no group accepts it.
     */
    public boolean insertSorted(Integer parentId, Section section, Comparator<Integer> cmp)
    {
        int total=0;
        if(parentId==null)
        {
            if(cmp!=null)
            {
                ListIterator<Section> iterator=sections.listIterator();
                // Ordering is by sectionId under the given comparator. An equal id replaces the
                // old section and refreshes everything. The first larger id gets the new section
                // just before it. Example: ids 1 and 5 with counts 2 and 3; inserting id 3 with
                // count 4 gives total 2, then position 2 with 4 items inserted before 5.
                Comparator<Section> sectionComparator=(l,r)->cmp.compare(l.sectionId,r.sectionId);
                while(iterator.hasNext())
                {
                    Section next=iterator.next();
                    int ret=sectionComparator.compare(next,section);
                    if(ret==0)
                    {
                        iterator.remove();
                        iterator.add(section);
                        if(adapter!=null){adapter.notifyDataSetChanged();}
                        return true;
                    }else if(ret>0)
                    {
                        // Stepping back over the larger section makes add() place the new one
                        // before it.
                        iterator.previous();
                        iterator.add(section);
                        if(adapter!=null){adapter.notifyItemRangeInserted(total,section.getCount());}
                        return true;
                    }else {
                        total+=next.getCount();
                    }
                }
            }else {
                // Without a comparator, a section with the same id is replaced; otherwise the loop
                // adds up every count and the section is appended.
                ListIterator<Section> iterator=sections.listIterator();
                while(iterator.hasNext())
                {
                    Section next=iterator.next();
                    if(next.sectionId==section.sectionId)
                    {
                        iterator.remove();
                        iterator.add(section);
                        if(adapter!=null){adapter.notifyDataSetChanged();}
                        return true;
                    }else {
                        total+=next.getCount();
                    }
                }
            }
            // Reached when nothing matched or was larger, including an empty list; total then
            // equals the current size.
            sections.add(section);
            if(adapter!=null){adapter.notifyItemRangeInserted(total,section.getCount());}
            return true;
        }
        ListIterator<Section> iterator=sections.listIterator();
        boolean ok=false;
        while(iterator.hasNext())
        {
            Section next=iterator.next();
            // Raise the offset to this section's start so a nested insert reports adapter
            // positions, then restore it.
            observer.offset+=total;
            ok=next.insertInto(parentId,section,cmp,observer);
            observer.offset-=total;
            if(ok)
            {
                break;
            }
            total+=next.getCount();
        }
        return ok;
    }
    /**
     * Finds the section with this id at any depth. A top-level match is removed here; a nested one
     * is removed by its parent inside removeById. Returns null when no section has the id.
     */
    public Section removeItemById(int sectionId)
    {
        Section ret=null;
        int total=0;
        ListIterator<Section> iterator =sections.listIterator();
        while(iterator.hasNext())
        {
            Section next=iterator.next();
            observer.offset+=total;
            ret=next.removeById(sectionId,observer);
            // ret==next means the top-level section itself matched. Local position 0 plus offset
            // total is its start, and getCount still reflects its items after unlinking.
            if(ret==next){iterator.remove();observer.onItemRangeRemoved(0,ret.getCount());}
            observer.offset-=total;
            if(ret!=null)
            {
                break;
            }
            total+=next.getCount();
        }
        return ret;
    }

    public boolean addSection(Section section)
    {
        // No parent and no comparator: replace a section with the same id, otherwise append.
        return insertSorted(null,section,null);
    }
    public void setSections(List<Section> sections)
    {
        // A null argument becomes an empty list. A non-null list is kept as given, not copied, so
        // later changes to it by the caller change this data too.
        if(sections==null)
        {
            this.sections=new LinkedList<>();
        }else{
            this.sections=sections;
        }
        if(adapter!=null){adapter.notifyDataSetChanged();}
    }

    @Override
    public void clear()
    {
        this.sections.clear();
        if(adapter!=null){adapter.notifyDataSetChanged();}
    }

    @Override
    public Object get(int position)
    {
        // Example: counts 2 and 3, position 3. It is not below 2, so step becomes 1, which is
        // below 3, and the result is item 1 of the second section. A position at or past size()
        // throws.
        int step=position;
        for(Section section:sections)
        {
            int total=section.getCount();
            if(step<total)
            {
                return section.getItem(step);
            }
            step-=total;
        }
        throw new IndexOutOfBoundsException("index:"+position+" total:"+size());
    }

    @Override
    public boolean isEmpty()
    {
        // Also true when sections exist but every count is zero.
        for (Section section : this.sections) {
            if(section.getCount()>0)
            {return false;}
        }
        return true;
    }
    @Override
    public int size()
    {
        int total=0;
        for (Section section : this.sections) {
            total+=section.getCount();
        }
        return total;
    }
    /**
     * Returning true ends the traversal and makes the visit report success.
     */
    public static interface Visitor
    {
        boolean visit(Section section, RecyclerView.AdapterDataObserver adapter);
    }
    /**
     * Adds offset to every section-local position before forwarding to the adapter. Each call does
     * nothing while no adapter is attached.
     */
    public static class OffsetObserver extends RecyclerView.AdapterDataObserver
    {
        public int offset=0;
        public MultiTypeAdapter adapter;

        @Override
        public void onChanged() {
            if(adapter!=null)
            {adapter.notifyDataSetChanged();}
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            if(adapter!=null)
            {adapter.notifyItemRangeChanged(offset+positionStart,itemCount);}
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            if(adapter!=null)
            {adapter.notifyItemRangeInserted(offset+positionStart,itemCount);}
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            // Both the from and to positions are shifted by the same offset.
            if(adapter!=null)
            {adapter.notifyItemMoved(offset+fromPosition,offset+toPosition);}
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            if(adapter!=null)
            {adapter.notifyItemRangeRemoved(offset+positionStart,itemCount);}
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            if(adapter!=null)
            {adapter.notifyItemRangeChanged(offset+positionStart,itemCount,payload);}
        }
    }
}
