/*
 * Lists the .txt files and subdirectories of one folder for a list view, with files first in
 * listing order and then directories sorted by lowercased path. loadFiles and setFiles fill the
 * shared files list and recount unaddedCount, the number of files not yet on the shelf. A file
 * counts as on the shelf when its absolute path equals some LocalBook's file path. getView shows
 * each row as a folder with its child count or as a file with either a checkbox or a status label.
 * Checkbox state comes from the position set passed to setSelectedSet, which must be called before
 * setLocalBooks because that method clears it.
 */
package com.zaldeto.reader.bookshelf.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.reader.R;
import com.zaldeto.reader.bookshelf.bean.LocalBook;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * desc   : 本地文件列表适配器
 */
public class LocalFileAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<LocalBook> localBooks;
    /**
     * Counts regular files in files whose path matches no LocalBook; directories never count.
     */
    private int unaddedCount;
    private ArrayList<File> files;
    /**
     * Accepts names ending in ".txt" in any case, so "Book.TXT" passes, plus any directory
     * whatever its name; loadFiles and countChildren both use it.
     */
    private FilenameFilter fileFilter = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String filename) {
            File sel = new File(dir.getAbsolutePath() + "/" + filename);
            return filename.toLowerCase().endsWith(".txt") || sel.isDirectory();
        }
    };
    /**
     * Positions in files whose checkbox is checked; null until setSelectedSet is called.
     */
    private Set<Integer> selectedSet;

    public LocalFileAdapter(Context context, File root, List<LocalBook> localBooks) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.localBooks = localBooks;
        loadFiles(root);
    }

    /**
     * The existing list object is cleared rather than replaced, so a reference returned earlier by
     * getFiles sees the new contents.
     */
    public void loadFiles(File root) {
        unaddedCount = 0;
        if (files == null) {
            files = new ArrayList<>();
        } else {
            files.clear();
        }
        File[] entries = root.listFiles(fileFilter);
        // listFiles gives null when root is not a readable directory; the list then stays empty
        // and unaddedCount stays zero.
        if (entries == null) return;
        ArrayList<File> directories = new ArrayList<>();
        for (File file : entries) {
            if (file.isFile()) {
                files.add(file);
                if (!isAddedToShelf(file)) {
                    unaddedCount++;
                }
            } else {
                directories.add(file);
            }
        }
        // Only directories are sorted, case-insensitively by path, so "Docs" comes before "music";
        // files keep the order listFiles gave and all come before every directory.
        Collections.sort(directories, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareFilePaths((File) o1, (File) o2);
            }

            public int compareFilePaths(File obj1, File obj2) {
                return obj1.getPath().toLowerCase().compareTo(obj2.getPath().toLowerCase());
            }
        });
        files.addAll(directories);
    }

    public void setLocalBooks(List<LocalBook> localBooks) {
        this.localBooks = localBooks;
        // Checked positions are dropped whenever the shelf list is replaced; selectedSet must
        // already be non-null here.
        selectedSet.clear();
        notifyDataSetChanged();
    }

    public ArrayList<File> getFiles() {
        return files;
    }

    public int getUnaddedCount() {
        return unaddedCount;
    }

    public void setSelectedSet(Set<Integer> selectedSet) {
        DebugLog.error("setSelectedData", "selectedSet:" + selectedSet.size());
        this.selectedSet = selectedSet;
    }

    /**
     * Requires files to exist already, which the constructor's loadFiles ensures; unlike
     * setLocalBooks it does not call notifyDataSetChanged.
     */
    public void setFiles(ArrayList<File> files) {
        unaddedCount = 0;
        this.files.clear();
        this.files.addAll(files);
        for (File file : this.files) {
            if (file.isFile() && !isAddedToShelf(file)) {
                unaddedCount++;
            }
        }
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int position) {
        return getFile(position);
    }

    public File getFile(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FileViewHolder holder;
        // A recycled row reuses the holder stored in its tag, so every view set below must be
        // reset for each position.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_localbook_file, parent, false);
            holder = new FileViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (FileViewHolder) convertView.getTag();
        }
        File file = files.get(position);
        bindViewHolder(holder, file, position);
        return convertView;
    }

    private void bindViewHolder(FileViewHolder holder, File file, int position) {
        boolean isFile = file.isFile();
        int iconId = isFile ? R.mipmap.ic_file_txt : R.mipmap.ic_file_folder;
        holder.icon.setImageResource(iconId);
        holder.nameText.setText(file.getName());
        // Directories show how many direct children pass the filter and never offer a checkbox or
        // status.
        if (!isFile) {
            int number = countChildren(file);
            holder.infoText.setText(context.getString(R.string.file_sub_number, number));
            holder.checkBox.setVisibility(View.GONE);
            holder.statusText.setVisibility(View.GONE);
        } else {
            holder.infoText.setText(file.length() + "");
            if (isAddedToShelf(file)) {
                holder.checkBox.setVisibility(View.GONE);
                holder.statusText.setVisibility(View.VISIBLE);
            } else {
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.statusText.setVisibility(View.GONE);
                // With no selectedSet, a recycled checkbox keeps whatever checked state it last
                // had.
                if (selectedSet != null) {
                    DebugLog.error("mSelectedSet", "position:" + selectedSet.contains(position) + " size:" + selectedSet.size());
                    holder.checkBox.setChecked(selectedSet.contains(position));
                }
            }
        }
        // The info text is hidden for every row after the text above is set.
        holder.infoText.setVisibility(View.GONE);
    }

    /**
     * Linear scan with exact string equality on paths; called once per file in loadFiles and
     * setFiles and again for each bound row.
     */
    private boolean isAddedToShelf(File file) {
        if (localBooks == null) return false;

        Iterator<LocalBook> iterator = localBooks.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getFilePath().equals(file.getAbsolutePath())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts only one level deep; an unreadable folder gives 0.
     */
    private int countChildren(File file) {
        File[] children = file.listFiles(fileFilter);
        return (children == null) ? 0 : children.length;
    }

    /**
     * The view must come from getView so its tag holds a FileViewHolder; only the checkbox
     * changes, not selectedSet.
     */
    public void setItemChecked(View view, boolean check) {
        FileViewHolder holder = (FileViewHolder) view.getTag();
        holder.checkBox.setChecked(check);
    }

    public class FileViewHolder {
        ImageView icon;
        TextView nameText;
        CheckBox checkBox;
        TextView infoText;
        TextView statusText;

        public FileViewHolder(View view) {
            icon = (ImageView) view.findViewById(R.id.file_icon);
            nameText = (TextView) view.findViewById(R.id.tv_file_name);
            infoText = (TextView) view.findViewById(R.id.tv_dir_info);
            checkBox = (CheckBox) view.findViewById(R.id.check_box);
            statusText = (TextView) view.findViewById(R.id.tv_status);
        }
    }
}
