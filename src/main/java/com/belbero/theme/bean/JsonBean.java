package com.belbero.theme.bean;

import java.util.List;

/**
 * The theme list that the theme server answers: {"data":[{"id":..,"googlePlayUrl":..,..}]}.
 */
public class JsonBean {
	public List<ThemeBean> data;

	public static class ThemeBean {
		public int id;
		public String googlePlayUrl;
		public String previewUrl;
		public String logoUrl;
	}
}
