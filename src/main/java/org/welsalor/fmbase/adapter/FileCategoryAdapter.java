/*
 * Builds and shows one shared list of file categories: six built-in kinds, then one custom
 * category per row of the CategoryDao cursor, then a trailing add entry. The list is static, so
 * only the first constructor call that finds it null builds it, and later adapters and getByIndex
 * reuse the same instances. Each category is initialised as it is added and numbered by its
 * position. The custom-category methods edit the list in place and then ask the view to redraw.
 */
package org.welsalor.fmbase.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.welsalor.fmbase.FMBaseConfig;
import org.welsalor.fmbase.R;
import org.welsalor.fmbase.category.AbstractFileCategory;
import org.welsalor.fmbase.category.AddFileCategory;
import org.welsalor.fmbase.category.ApkFileCategory;
import org.welsalor.fmbase.category.ArchiveFileCategory;
import org.welsalor.fmbase.category.CustomFileCategory;
import org.welsalor.fmbase.category.DocFileCategory;
import org.welsalor.fmbase.category.FileCategory;
import org.welsalor.fmbase.category.ImageFileCategory;
import org.welsalor.fmbase.category.MusicFileCategory;
import org.welsalor.fmbase.category.VideoFileCategory;
import org.welsalor.fmbase.db.CategoryDao;

public class FileCategoryAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * A positive value is returned by getCount in place of the list size; zero, the default, shows
     * every category.
     */
    private int mLimit;

    public void setLimit(int limit) {
        mLimit = limit;
    }

    /**
     * Because this is static, every adapter instance and getByIndex read and change the same list.
     */
    private static ArrayList<FileCategory> mCategoryList;

    public FileCategoryAdapter(Context context) {
        mContext = context;
        initCategoryList(context);
    }

    /**
     * Each category is initialised as soon as it enters the list, so its state is ready before
     * getView reads it.
     */
    private void addCategory(FileCategory c) {
        mCategoryList.add(c);
        c.init();
    }

    /**
     * Returns null before any adapter has built the list; after that, an index out of range throws
     * from ArrayList.get.
     */
    public static FileCategory getByIndex(int index) {
        return mCategoryList == null ? null : mCategoryList.get(index);
    }
    
    /**
     * The null check makes this run only once, so a later adapter made with another context keeps
     * the categories built with the first one.
     */
    private void initCategoryList(Context context) {
        if (mCategoryList == null) {
            mCategoryList = new ArrayList<FileCategory>();
            addCategory(new MusicFileCategory(context, R.drawable.music, R.string.Music));
            addCategory(new VideoFileCategory(context, R.drawable.video, R.string.Video));
            addCategory(new ImageFileCategory(context, R.drawable.picture, R.string.Picture));
            addCategory(new ApkFileCategory(context, R.drawable.apk, R.string.Apk));
            addCategory(new DocFileCategory(context, R.drawable.document, R.string.Document));
            addCategory(new ArchiveFileCategory(context, R.drawable.archive, R.string.archive));
            // Columns are read as 0 = id, 1 = name, 2 = extension, in the order the
            // CustomFileCategory constructor takes them; a null cursor just skips custom
            // categories.
            Cursor c = CategoryDao.me().getAllCategory();
            while (c != null && c.moveToNext()) {
                addCategory(new CustomFileCategory(context, R.drawable.custom_category,
                        c.getString(1), c.getString(2), c.getLong(0)));
            }
            if (c != null) {
                c.close();
            }
            // Numbering runs before the add entry is appended, so the add entry gets no index from
            // here.
            updateCategoryIndex();
            // add it at last
            addCategory(new AddFileCategory());
        }
    }

    /**
     * With six built-ins and two custom categories, the indices run from 0 to 7.
     */
    private void updateCategoryIndex() {
        if(mCategoryList != null && mCategoryList.size() != 0) {
            int index = 0;
            for (FileCategory category : mCategoryList) {
                category.setIndex(index++);
            }
        }
    }

    /**
     * Flags that data must be collected again, then re-runs init on every entry, the add entry
     * included.
     */
    public void forceUpdate() {
        AbstractFileCategory.requireCollect();
        for (FileCategory category : mCategoryList) {
            category.init();
        }
    }

    public int getCount() {
        return mLimit > 0 ? mLimit : mCategoryList.size();
    }

    public Object getItem(int position) {
        return mCategoryList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * A new row is inflated on every call and convertView is not reused, since the add entry and
     * ordinary categories use different layouts.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater)(mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        View rowView;
        FileCategory category = (FileCategory)getItem(position);
        if(category instanceof AddFileCategory) {
        	rowView = inflater.inflate(R.layout.file_category_add, null);
        	TextView label = (TextView) rowView.findViewById(R.id.add_label);
        	label.setTextColor(FMBaseConfig.me().getTextColor());
        }else {
        	rowView = inflater.inflate(R.layout.file_category_item, null);
	        ImageView img = (ImageView) rowView.findViewById(R.id.icon);
	        img.setImageResource(category.getIcon());
	
	        TextView text = (TextView) rowView.findViewById(R.id.name);
	        text.setTextColor(FMBaseConfig.me().getTextColor());
	        
	        text.setText(category.getName());
	        text = (TextView) rowView.findViewById(R.id.count);
	        // The loading text appears only while a lazy category still reports zero and has not
	        // finished; a finished category with no files shows "(0)".
	        if(category.isLazyLoad() && category.getCount() == 0 && !category.isLoadFinished()) {
	            text.setText(R.string.loading);
	        }else{
	            text.setText("(" + category.getCount() + ")");
	        }
            // Hands the count view to the category so it can change the number later without a
            // full redraw.
            category.setCountView(text);
        } 
        return rowView;
    }

    public void updateCustomCategory(long id, String name, String extension) {
        for (FileCategory category : mCategoryList) {
            if (!category.isCustomized()) {
                continue;
            }
            CustomFileCategory customCategory = (CustomFileCategory) category;
            if (customCategory.getId() == id) {
                customCategory.update(name, extension);
                break;
            }
        }
        this.notifyDataSetChanged();
    }

    public void addCustomCategory(long categoryId, String name, String extension) {
        // Assumes the add entry is last: it is removed, the new category is appended, and the add
        // entry is put back so it stays at the end.
        mCategoryList.remove(mCategoryList.size() - 1);
        addCategory(new CustomFileCategory(mContext, R.drawable.custom_category, name,
                extension, categoryId));
        // add it at last
        addCategory(new AddFileCategory());
        this.notifyDataSetChanged();
    }

    public void deleteCustomeCategory(long id) {
        for (FileCategory category : mCategoryList) {
            if (!category.isCustomized()) {
                continue;
            }
            CustomFileCategory customCategory = (CustomFileCategory) category;
            if (customCategory.getId() == id) {
                // The loop is left right after the removal so the changed list is not iterated
                // further; renumbering then closes the gap.
                mCategoryList.remove(category);
                break;
            }
        }
        updateCategoryIndex();
        this.notifyDataSetChanged();
    }
}
