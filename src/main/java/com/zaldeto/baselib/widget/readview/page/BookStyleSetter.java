/*
 * Page setter typed to BookSettings pages; it adds no members of its own.
 */
package com.zaldeto.baselib.widget.readview.page;

import com.zaldeto.baselib.widget.readview.model.BookSettings;

public interface BookStyleSetter extends PageSetter<BookSettings> {

}
