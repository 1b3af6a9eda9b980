/*
 * Feeds a file list view from its own copy of FileItem objects and draws each row according to
 * flags set by the caller: checkbox, path or type, size, modified time and thumbnail. Marked and
 * cut files live in a FileClipBoard shared by every instance. getView reads it to tick checkboxes
 * and grey out cut files, and calls checkMarkedStatus to tell the listener when the "all marked"
 * or "clipboard empty" state flips. The caller reports scroll state so that thumbnails are skipped
 * during a fling. Setters do not redraw, so flags take effect on the next draw.
 */
package org.welsalor.fmbase.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.welsalor.fmbase.FMBaseConfig;
import org.welsalor.fmbase.FileClipBoard;
import org.welsalor.fmbase.R;
import org.welsalor.fmbase.util.FileComparatorFactory;
import org.welsalor.fmbase.util.FileUtil;
import org.welsalor.fmbase.util.Log;

public class FileItemListAdapter extends BaseAdapter {
    private List<FileItem> mItems = null;
    private int miSortBy = 0;
    private Handler mHandler = null;
    /**
     * Static, so every list adapter reads the same marked files and clipboard operation.
     */
    private static FileClipBoard mfcbMarkedFile = FileClipBoard.getInstance();
    /**
     * -1 means no known scroll state; only FLING changes how rows are drawn.
     */
    private int miScrollState = -1;
    private Context mContext;
    private boolean isMarkedAll;
    private onMarkedAllListener mOnMarkedAllListener;
    private LayoutInflater mInflater;
    private final static String TAG = "FileItemListAdapter";
    /**
     * Starts true, so an initially empty clipboard fires no onIsEmptyChanged call.
     */
    private boolean isEmpty = true;
    /**
     * Zero or a negative value leaves paths untruncated.
     */
    private int mMaxPathLength;
    private boolean mShowPath;
    private boolean mShowSize;
    private boolean mShowTime;
    private boolean mShowCheckBox;

    /**
     * Row holder stored as the tag of both the row view and the checkbox, so code holding either
     * view can reach the row's item and position.
     */
    public class FileItemView {
        public ImageView icon;
        public ImageView checkbox;
        public TextView top;
        public TextView left;
        public TextView right;
        public TextView middle;
        public int orient;
        public FileItem it;
        public int position;
    }

    /**
     * The boolean results are ignored by this adapter.
     */
    public interface onMarkedAllListener {
        boolean onMarkedAllChanged(boolean isAllMarked);
        boolean onIsEmptyChanged(boolean isEmpty);
    }

    /**
     * A null argument is ignored, so the listener cannot be cleared this way.
     */
    public void setOnMarkedAllListener(onMarkedAllListener li) {
        if (li != null) {
            mOnMarkedAllListener = li;
        }
    }

    /**
     * Reuses the list object and copies the new items in; a null argument just empties the list
     * and leaves isMarkedAll as it was.
     */
    public void setItems(List<FileItem> lit) {
        if( mItems != null ){
            mItems.clear();
        }else{
            mItems = new ArrayList<FileItem>();
        }
        if (lit != null) {
            mItems.addAll(lit);
            isMarkedAll = true;
            // All-marked needs equal counts and every listed item in the clipboard: with 3 items
            // and 3 marked files, one unmarked item sets false and returns at once.
            if (mfcbMarkedFile.getSize() == getCount()) {
                for (int i = 0; i < mfcbMarkedFile.getSize(); i++) {
                    if (!mfcbMarkedFile.hasIt(mItems.get(i).getFile())) {
                        isMarkedAll = false;
                        return;
                    }
                }
            } else {
                isMarkedAll = false;
            }
        }
    }

    public void setSortBy(int sb) {
        // Only 0 and 1 are accepted; any other value keeps the current order.
        if (sb >= 0 && sb <= 1) {
            miSortBy = sb;
        }
    }

    public int getCount() {
        return mItems.size();
    }

    public Object getItem(int position) {
        return mItems.get(position);
    }

    public boolean areAllItemsSelectable() {
        return false;
    }

    public long getItemId(int position) {
        return position;
    }

    public void setScrollState(int state) {
        if( state == OnScrollListener.SCROLL_STATE_FLING || 
                state == OnScrollListener.SCROLL_STATE_IDLE ||
                state == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            miScrollState = state;
        } else {
            miScrollState = -1;
        }
    }

    /**
     * Matches paths ignoring case and returns 0 when nothing matches, which cannot be told apart
     * from a hit on the first item.
     */
    public int getItemPosition(String path) {
        int i;
        for (i = 0; i < mItems.size(); i++) {
            if (mItems.get(i).getFile().getAbsolutePath().equalsIgnoreCase(path)) {
                return i;
            }
        }
        return 0;
    }

    public FileItemListAdapter(Context context, List<FileItem> Items, Handler handler) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mItems = new ArrayList<FileItem>();
        mHandler = handler;
        // mItems was just created, so Items must be non-null or addAll throws.
        if (mItems != null) {
            mItems.addAll(Items);
        }
        // Unlike setItems, this compares only the counts, not which files are marked.
        if (mfcbMarkedFile.getSize() == getCount()) {
            isMarkedAll = true;
        } else {
            isMarkedAll = false;
        }
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        FileItemView holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.file_list_item, null);
            holder = new FileItemView();
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.checkbox = (ImageView)convertView.findViewById(R.id.checkbox);
            holder.top = (TextView) convertView.findViewById(R.id.top);
            holder.left = (TextView) convertView.findViewById(R.id.left);
            holder.middle = (TextView) convertView.findViewById(R.id.middle);
            holder.right = (TextView) convertView.findViewById(R.id.right);
            holder.position = position;
            holder.checkbox.setFocusable(false);
            holder.checkbox.setTag(holder);
            convertView.setTag(holder);
        } else {
            // Recycled rows keep their holder, so only the position needs refreshing.
            holder = (FileItemView) convertView.getTag();
            holder.position = position;
        }
        if(mShowCheckBox){
            holder.checkbox.setVisibility(View.VISIBLE);
            if(mfcbMarkedFile.hasIt(mItems.get(position).getFile())){
                holder.checkbox.setImageResource(R.drawable.selected);
            }else{
                holder.checkbox.setImageResource(R.drawable.unselected);
            }
        }else {
            holder.checkbox.setVisibility(View.INVISIBLE);
        }
        // Runs for every row drawn, so listener callbacks can fire while the list is being laid
        // out.
        checkMarkedStatus();
        holder.it = mItems.get(position);
        String s = mItems.get(position).getText();
        // Drops one leading slash, so "/sdcard" shows as "sdcard".
        if( s.startsWith("/")){
            s = s.replaceFirst("/", "");
        }
        FileItem fileItem = mItems.get(position);
        holder.top.setText(s);

        if(mShowPath) {
            String path = FileUtil.getFilePathString(mContext, fileItem.getFile());
            // With a limit of 10, a 15-character path shows its first 10 characters followed by
            // "...".
            if (mMaxPathLength > 0 && path.length() > mMaxPathLength) {
                path = path.substring(0, mMaxPathLength) + "...";
            }
            holder.left.setText(path);
        }else {
            holder.left.setText(mItems.get(position).getType());
        }
        // Directories get no size. When neither size nor time is shown in right, it is cleared.
        // When sorting by size, middle is never set, so a recycled view keeps its old text.
        if( miSortBy == FileComparatorFactory.SORT_BY_SIZE && ! fileItem.getFile().isDirectory()) {
        	String size = String.format(FileUtil.getFileSizeString(mContext, fileItem.getFile().length()));
            holder.right.setText(size);
        }else if(mShowTime){
            Context context = mContext.getApplicationContext();
        	String time = FileUtil.getFileModifiedTimeString(context, fileItem.getFile().lastModified());
            holder.right.setText(time);
        }else{
            holder.right.setText("");
        }
        if(mShowSize && miSortBy != FileComparatorFactory.SORT_BY_SIZE){
            if(fileItem.getFile().isDirectory()){
                holder.middle.setText("");
            }else {
                String size = String.format(FileUtil.getFileSizeString(mContext, fileItem.getFile().length()));
                holder.middle.setText(size);
            }
        }
        // These tags let cutItem check later that a recycled view still shows the same item.
        convertView.setTag(R.string.tag_for_it, mItems.get(position));
        convertView.setTag(R.string.tag_for_icon, holder.icon);
        mItems.get(position).setView(convertView);
        // Thumbnails are skipped during a fling; if none comes back, the item keeps its current
        // icon.
        if (FMBaseConfig.me().isShowThumbnail()
                && FileUtil.needThumbnailOrNot(mContext, mItems.get(position).getFile())
                && (miScrollState != OnScrollListener.SCROLL_STATE_FLING)) {
            Drawable icon = FileUtil.getThumbnailForFile(mContext, mItems.get(position), mHandler);
            if (icon != null) {
                mItems.get(position).setIcon(icon);
            }
        }
        holder.icon.setAdjustViewBounds(true);
        holder.icon.setImageDrawable(mItems.get(position).getIcon());

        // operation 2 marks files that are cut to the clipboard
        boolean isInClip = false;
        if (mfcbMarkedFile.getOperation() == 2
                && mfcbMarkedFile.hasIt(mItems.get(position).getFile())) {
            isInClip = true;
        }
        // Cut state is worked out again from the clipboard on every draw, replacing whatever an
        // earlier cutItem call set.
        mItems.get(position).setIsCut(isInClip);
        if (mItems.get(position).getIsCut()) {
            holder.icon.setImageDrawable(FileUtil.getIconInCut(mItems.get(position).getIcon()));
            holder.top.setTextColor(0xff777777);
            holder.left.setTextColor(0xff7B7B7D);
            if(mShowPath) {
                holder.left.setTextColor(0xff7B7B7D);
            }
            if(mShowTime) {
                holder.right.setTextColor(0xff777777);
            }
            if(mShowSize) {
                holder.middle.setTextColor(0xff777777);
            }
        } else {
            holder.top.setTextColor(FMBaseConfig.me().getTextColor());
            holder.left.setTextColor(0xffababad);
            if(mShowPath) {
                holder.left.setTextColor(0xffababad);
            }
            if(mShowTime) {
                holder.right.setTextColor(FMBaseConfig.me().getTextColor());
            }
            if(mShowSize) {
                holder.middle.setTextColor(FMBaseConfig.me().getTextColor());
            }
        }
        return convertView;
    }


    /**
     * Restyles one row in place instead of redrawing the list; the tag check keeps it from
     * touching a view that has been recycled for another item. Only the icon and the top and left
     * text change.
     */
    public void cutItem(FileItem it, boolean iscut) {
        if (it != null) {
            it.setIsCut(iscut);
            View v = it.getView();
            if (v != null) {
                FileItem item = (FileItem) v.getTag(R.string.tag_for_it);
                if (item != null && item.equals(it)) {
                    FileItemView fiv = (FileItemView) v.getTag();
                    if (fiv != null) {
                        if (iscut) {
                            fiv.icon.setImageDrawable(FileUtil.getIconInCut(item.getIcon()));
                            fiv.top.setTextColor(0xff777777);
                            fiv.left.setTextColor(0xff7B7B7D);
                        } else {
                            fiv.icon.setImageDrawable(item.getIcon());
                            fiv.top.setTextColor(FMBaseConfig.me().getTextColor());
                            fiv.left.setTextColor(0xffababad);
                        }
                    }
                }
            }
        }
    }

    public boolean isMarkedAll() {
        return this.isMarkedAll;
    }

    public boolean isEmptyInClip() {
        return this.isEmpty;
    }

    public void setShowFlag(boolean checkbox, boolean path, boolean size, boolean time){
        mShowPath = path;
        mShowTime = time;
        mShowSize = size;
        mShowCheckBox = checkbox;
    }

    /**
     * Compares counts only: with 5 items, 5 marked sets isMarkedAll and fires
     * onMarkedAllChanged(true), and dropping to 3 fires false. An empty list with nothing marked
     * counts as all marked. More marked files than items is logged and leaves both flags
     * unchanged.
     */
    public void checkMarkedStatus() {
        int iNumOfMarked = mfcbMarkedFile.getSize();
        if (!(iNumOfMarked >= 0 && getCount() >= iNumOfMarked)) {
            Log.e(TAG, "invalid value of iNumOfMarked in checkMarkedStatus");
            return;
        }
        if (iNumOfMarked >= 0 && iNumOfMarked < getCount()) {
            if (this.isMarkedAll) {
                this.isMarkedAll = false;
                if (mOnMarkedAllListener != null) {
                    mOnMarkedAllListener.onMarkedAllChanged(false);
                }
            }
        } else if (iNumOfMarked == getCount()) {
            if (!this.isMarkedAll) {
                this.isMarkedAll = true;
                if (mOnMarkedAllListener != null) {
                    mOnMarkedAllListener.onMarkedAllChanged(true);
                }
            }
        }
        // Callbacks fire only when the flag changes, not on every call.
        if (iNumOfMarked == 0) {
            if (!isEmpty) {
                isEmpty = true;
                if (mOnMarkedAllListener != null) {
                    mOnMarkedAllListener.onIsEmptyChanged(true);
                }
            }
        } else {
            if (isEmpty) {
                isEmpty = false;
                if (mOnMarkedAllListener != null) {
                    mOnMarkedAllListener.onIsEmptyChanged(false);
                }
            }
        }
    }

    public void setMaxPathLength(int maxPathLength) {
        mMaxPathLength = maxPathLength;
    }
}
