/*
 * A node in the section tree. A leaf supplies items through getOwnItem and getOwnCount. A group's
 * count is the sum of its children's counts, and its own items are never counted. visit,
 * insertInto and removeById walk children in order, adding the counts of earlier siblings to the
 * shared OffsetObserver offset before recursing and subtracting them afterwards, so any
 * notification sent deep down has an adapter-wide position.
 */
package section;

import androidx.arch.core.util.Function;

import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import action.BatchAction;

public abstract class Section {
    public final int sectionId;
    public final boolean group;
    /**
     * getCount and insertInto use it only for groups, but visit and removeById search it for
     * leaves as well.
     */
    public final List<Section> children=new LinkedList<>();

    public Section(int sectionId) {
        this(sectionId,false);
    }

    public Section(int sectionId, boolean group) {
        this.sectionId = sectionId;
        this.group = group;
    }

    public abstract Object getOwnItem(int index);

    public abstract int getOwnCount();

    /**
     * Example: a group whose children count 2 and 3 reports 5, whatever its own getOwnCount
     * returns.
     */
    public int getCount() {
        if(group)
        {
            int total=0;
            for(Section child:children)
            {
                total+=child.getCount();
            }
            return total;
        }
        return getOwnCount();
    }

    public boolean visit(Function<Section,Boolean> predicator, SectionAdapter.Visitor visitor, SectionAdapter.OffsetObserver adapter)
    {
        // A matching node goes to the visitor without its children being searched, and the
        // visitor's answer is returned.
        if(predicator.apply(this))
        {
            return visitor.visit(this,adapter);
        }
        int total=0;
        for(Section child:children)
        {
            // Moves the offset to this child's start within the parent, then restores it, so the
            // offset is the same at every step of the loop.
            adapter.offset+=total;
            boolean ok=child.visit(predicator,visitor,adapter);
            adapter.offset-=total;
            if(ok)
            {
                return true;
            }
            total+=child.getCount();
        }
        return false;
    }
    /**
     * Depth-first check that stops at the first false. An empty group or a leaf with no items
     * returns true.
     */
    public boolean allMatch(BatchAction action)
    {
        if(group)
        {
            boolean ok=false;
            for(Section child:children)
            {
                ok=child.allMatch(action);
                if(!ok){return false;}
            }
        }else{
            for(int i=0;i<getOwnCount();++i)
            {
                // The action's result is cast to Boolean, so a result of any other type throws
                // ClassCastException and null throws on unboxing.
                Object value=action.invoke(getOwnItem(i));
                if(!((Boolean)value))
                {return false;}
            }
        }
        return true;
    }

    public boolean insertInto(Integer parentId, Section section, Comparator<Integer> cmp, SectionAdapter.OffsetObserver adapter) {
        // Leaves never take children, so the search goes on to the next sibling.
        if(!group){return false;}
        int total=0;
        // sectionId is an int, so parentId is unboxed and compared by value; a null parentId would
        // throw here.
        if(parentId==sectionId)
        {
            if(cmp!=null)
            {
                ListIterator<Section> iterator=children.listIterator();
                Comparator<Section> sectionComparator=(l,r)->cmp.compare(l.sectionId,r.sectionId);
                while(iterator.hasNext())
                {
                    Section next=iterator.next();
                    int ret=sectionComparator.compare(next,section);
                    if(ret==0)
                    {
                        iterator.remove();
                        iterator.add(section);
                        // A replacement may change the item count, so the adapter refreshes
                        // everything instead of sending a ranged notification.
                        adapter.onChanged();
                        return true;
                    }else if(ret>0)
                    {
                        iterator.previous();
                        iterator.add(section);
                        // total is the sum of the counts of earlier children, relative to this
                        // group's start; the observer adds the outer offset.
                        adapter.onItemRangeInserted(total,section.getCount());
                        return true;
                    }else {
                        total+=next.getCount();
                    }
                }
            }else {
                ListIterator<Section> iterator=children.listIterator();
                while(iterator.hasNext())
                {
                    Section next=iterator.next();
                    if(next.sectionId==section.sectionId)
                    {
                        iterator.remove();
                        iterator.add(section);
                        adapter.onChanged();
                        return true;
                    }else {
                        total+=next.getCount();
                    }
                }
            }
            // Appended when no child matched or sorted after it; total then equals this group's
            // current count.
            children.add(section);
            adapter.onItemRangeInserted(total,section.getCount());
            return true;
        }
        // This is not the target group, so each child is asked in turn with the offset moved to
        // that child's start.
        ListIterator<Section> iterator=children.listIterator();
        boolean ok=false;
        while(iterator.hasNext())
        {
            Section child=iterator.next();
            adapter.offset+=total;
            ok=child.insertInto(parentId,section,cmp,adapter);
            adapter.offset-=total;
            if(ok)
            {
                break;
            }
            total+=child.getCount();
        }
        return ok;
    }
    public Object getItem(int index)
    {
        if(group)
        {
            int step=index;
            for(Section child:children)
            {
                // Each child's count is subtracted. Example: children with counts 2 and 3
                // and index 4 give step 2 in the second child.
                int total=child.getCount();
                if(step<total)
                {
                    return child.getItem(step);
                }
                step-=total;
            }
            // The message gives the group id, the index asked for and the group's total count.
            throw new IndexOutOfBoundsException(sectionId+" index:"+index+" total:"+this.getCount());
        }else {
            return getOwnItem(index);
        }
    }
    public Section removeById(int sectionId,SectionAdapter.OffsetObserver adapter)
    {
        // Returning itself lets the caller unlink it, since a node cannot remove itself from its
        // parent's list.
        if(this.sectionId==sectionId)
        {return this;}
        int total=0;
        Section ret=null;
        ListIterator<Section> iterator=children.listIterator();
        while(iterator.hasNext())
        {
            Section next=iterator.next();
            adapter.offset+=total;
            ret=next.removeById(sectionId,adapter);
            // A direct child matched: it is unlinked here, and local position 0 plus the offset
            // for earlier siblings is reported as its start.
            if(ret==next){iterator.remove();adapter.onItemRangeRemoved(0,ret.getCount());}
            adapter.offset-=total;
            if(ret!=null)
            {
                break;
            }
            total+=next.getCount();
        }
        return ret;
    }
}
