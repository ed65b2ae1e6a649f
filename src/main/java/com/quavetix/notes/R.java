package com.quavetix.notes;

public final class R {
    public static final class array {
        public static final int textStyleEntries=0x7f050000;
        public static final int textStyleValues=0x7f050001;
    }
    public static final class attr {
    }
    public static final class dimen {
        public static final int widget_margin=0x7f060000;
    }
    public static final class drawable {
        public static final int add_button=0x7f020000;
        public static final int back_button=0x7f020001;
        public static final int background=0x7f020002;
        public static final int cancel_button=0x7f020003;
        public static final int configure_button=0x7f020004;
        public static final int delete_button=0x7f020005;
        public static final int edit_button=0x7f020006;
        public static final int forward_button=0x7f020007;
        public static final int ic_menu_add=0x7f020008;
        public static final int ic_menu_add_selected=0x7f020009;
        public static final int ic_menu_back=0x7f02000a;
        public static final int ic_menu_back_selected=0x7f02000b;
        public static final int ic_menu_close_clear_cancel=0x7f02000c;
        public static final int ic_menu_close_clear_cancel_selected=0x7f02000d;
        public static final int ic_menu_delete=0x7f02000e;
        public static final int ic_menu_delete_selected=0x7f02000f;
        public static final int ic_menu_edit=0x7f020010;
        public static final int ic_menu_edit_selected=0x7f020011;
        public static final int ic_menu_forward=0x7f020012;
        public static final int ic_menu_forward_selected=0x7f020013;
        public static final int ic_menu_preferences=0x7f020014;
        public static final int ic_menu_preferences_selected=0x7f020015;
        public static final int ic_menu_save=0x7f020016;
        public static final int ic_menu_save_selected=0x7f020017;
        public static final int ic_notes=0x7f020018;
        public static final int ic_voice_search=0x7f020019;
        public static final int ic_voice_search_selected=0x7f02001a;
        public static final int icon=0x7f02001b;
        public static final int notes=0x7f02001c;
        public static final int save_button=0x7f02001d;
        public static final int speak_button=0x7f02001e;
    }
    public static final class id {
        public static final int add_note=0x7f090009;
        public static final int btn_apply=0x7f090000;
        public static final int color_picker_view=0x7f090001;
        public static final int configure_widget=0x7f09000c;
        public static final int delete_note=0x7f09000b;
        public static final int edit_note=0x7f09000a;
        public static final int edit_note_title=0x7f090003;
        public static final int mainView=0x7f090007;
        public static final int main_bg=0x7f090008;
        public static final int new_color_panel=0x7f090002;
        public static final int next_note=0x7f09000e;
        public static final int note_text=0x7f090006;
        public static final int prev_note=0x7f09000d;
        public static final int save_note=0x7f090005;
        public static final int sizePicker=0x7f090010;
        public static final int speak=0x7f090004;
        public static final int textPreview=0x7f09000f;
    }
    public static final class integer {
        public static final int BACKGROUND_COLOR_DEFAULT=0x7f070000;
        public static final int TEXT_COLOR_DEFAULT=0x7f070001;
    }
    public static final class layout {
        public static final int configure=0x7f030000;
        public static final int dialog_color_picker=0x7f030001;
        public static final int edit=0x7f030002;
        public static final int note=0x7f030003;
        public static final int text_size_dialog=0x7f030004;
    }
    public static final class string {
        public static final int app_description=0x7f080007;
        public static final int app_name=0x7f080001;
        public static final int apply=0x7f080014;
        public static final int change=0x7f080008;
        public static final int color_prompt=0x7f08000f;
        public static final int delete_note=0x7f080004;
        public static final int dialog_color_picker=0x7f080017;
        public static final int edit_note=0x7f080003;
        public static final int hello=0x7f080000;
        public static final int new_note=0x7f080002;
        public static final int no=0x7f080006;
        public static final int notes_3x2=0x7f08000c;
        public static final int notes_3x3=0x7f08000b;
        public static final int notes_4x2=0x7f08000d;
        public static final int notes_4x3=0x7f08000a;
        public static final int notes_4x4=0x7f080009;
        public static final int pref_category=0x7f080016;
        public static final int press_color_to_apply=0x7f080018;
        public static final int save=0x7f08000e;
        public static final int text_color=0x7f080011;
        public static final int text_sample=0x7f080015;
        public static final int text_size=0x7f080013;
        public static final int text_style=0x7f080012;
        public static final int widget_color=0x7f080010;
        public static final int yes=0x7f080005;
    }
    public static final class xml {
        public static final int notes_appwidget_info_3x2=0x7f040000;
        public static final int notes_appwidget_info_3x3=0x7f040001;
        public static final int notes_appwidget_info_4x2=0x7f040002;
        public static final int notes_appwidget_info_4x3=0x7f040003;
        public static final int notes_appwidget_info_4x4=0x7f040004;
        public static final int settings=0x7f040005;
    }
}
