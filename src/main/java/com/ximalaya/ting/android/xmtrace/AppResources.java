package com.ximalaya.ting.android.xmtrace;

/**
 * Resource ids the trace library looks up, held under the names its classes use.
 */
public final class AppResources {

    public static final class IdRes {
        public static final int trace_id_key_for_view_ubt_source = R.id.trace_id_key_for_view_ubt_source;
        public static final int trace_id_key_pop_class_name = R.id.trace_id_key_pop_class_name;
        public static final int trace_mark_view_is_page_root_view = R.id.trace_mark_view_is_page_root_view;
        public static final int trace_record_fragment_id = R.id.trace_record_fragment_id;
        public static final int trace_record_fragment_title = R.id.trace_record_fragment_title;
        public static final int trace_record_layout_file_id = R.id.trace_record_layout_file_id;
        public static final int trace_record_page_class_current = R.id.trace_record_page_class_current;
        public static final int trace_switch_ksh_trace_debug = R.id.trace_switch_ksh_trace_debug;
        public static final int trace_switch_ksh_trace_data_debug = R.id.trace_switch_ksh_trace_data_debug;
        public static final int trace_choose_trace_environment = R.id.trace_choose_trace_environment;
        public static final int trace_trace_release = R.id.trace_trace_release;
        public static final int trace_trace_debug = R.id.trace_trace_debug;
        public static final int trace_trace_uat = R.id.trace_trace_uat;
        public static final int trace_choose_xlog_environment = R.id.trace_choose_xlog_environment;
        public static final int trace_xlog_release = R.id.trace_xlog_release;
        public static final int trace_xlog_debug = R.id.trace_xlog_debug;
        public static final int trace_xlog_uat = R.id.trace_xlog_uat;
        public static final int trace_tv_trace_clear_cache = R.id.trace_tv_trace_clear_cache;
        public static final int trace_tv_close_dialog = R.id.trace_tv_close_dialog;
    }

    public static final class LayoutRes {
        public static final int trace_debug_menu_dialog = R.layout.trace_debug_menu_dialog;
    }

    public static final class StyleRes {
        public static final int trace_dialog_style = R.style.trace_dialog_style;
    }

    public static final class TraceStrings {
        public static final int trace_txt_change = R.string.trace_txt_change;
    }
}
