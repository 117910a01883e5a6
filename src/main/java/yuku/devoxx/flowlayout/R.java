package yuku.devoxx.flowlayout;

public final class R {
	private R() {}
	public static final class attr {
		private attr() {}

		public static final int horizontalSpacing = 0x7f040227;

		public static final int layout_breakLine = 0x7f040274;


		public static final int layout_spacing = 0x7f0402b8;





		public static final int verticalSpacing = 0x7f0404d4;
	}
	public static final class styleable {
		private styleable() {}


		public static final int[] FlowLayout = {
			0x7f040227, 0x7f04025b, 0x7f0402be, 0x7f0404d4
		};
		public static final int FlowLayout_horizontalSpacing = 0;
		public static final int FlowLayout_itemSpacing = 1;
		public static final int FlowLayout_lineSpacing = 2;

		public static final int FlowLayout_verticalSpacing = 3;

		public static final int[] FlowLayout_LayoutParams = {
			0x7f040274, 0x7f0402b8
		};
		public static final int FlowLayout_LayoutParams_layout_breakLine = 0;

		public static final int FlowLayout_LayoutParams_layout_spacing = 1;
	}
}
