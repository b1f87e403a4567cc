package com.zenretro.bombspeedtw;

public final class R {
	public static final class layout {
		public static final int layout_download=2130968707;
	}
	public static final class drawable {
		public static final int ic_launcher = 2130837947;
		public static final int image_flash=2130837955;
		public static final int image_progress=2130837956;
		public static final int image_progress_bg=2130837957;
		public static final int image_view_bg=2130837958;
		public static final int progress_style=2130838032;
		
	}
	public static final class id {
		public static final int btn_Download=2131558904;
		public static final int image_flash=2131558895;
		public static final int layout_download = 2131558896;
		public static final int layout_progress = 2131558897;
		public static final int progressbar_download = 2131558898;
		public static final int text_content = 2131558899;
		public static final int text_size_current = 2131558901;
		public static final int text_size_sprit = 2131558900;
		public static final int text_size_total = 2131558902;
		public static final int text_count = 2131558903;
	}

}
