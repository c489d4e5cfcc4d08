package angel.devil;

@SuppressWarnings("all") public final class R {
	public static final class string {
		@SuppressWarnings("hiding")
		public static final int hello = 0x7f060000;
		@SuppressWarnings("hiding")
		public static final int app_name = 0x7f060001;
	}
	public static final class drawable {
		@SuppressWarnings("hiding")
		public static final int ic_launcher = 0x7f0200ab;
	}
}
