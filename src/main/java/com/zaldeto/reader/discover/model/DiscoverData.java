/*
 * Holds one discover entry as a type code, a title, and either a flat category list or named
 * category sections, all public and unchecked.
 */
package com.zaldeto.reader.discover.model;

import com.zaldeto.reader.discover.mapping.discover.DiscoverCategory;

import java.util.List;

public class DiscoverData
{

	public int type;

	public String title;

	public List<DiscoverCategory> categories;

	public List<CategorySection> sections;
}
