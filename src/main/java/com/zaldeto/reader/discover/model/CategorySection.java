/*
 * Groups a named list of categories, with public fields filled in by the caller.
 */
package com.zaldeto.reader.discover.model;

import com.zaldeto.reader.discover.mapping.discover.DiscoverCategory;

import java.util.List;

public class CategorySection
{

	public String name;

	public List<DiscoverCategory> categories;
}
