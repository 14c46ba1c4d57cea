/*
 * Groups numeric layout metrics as public mutable fields and adds two reflection helpers. Nothing
 * in this class assigns the metrics, so each field starts at 0, except the two factors initialized
 * to 1F. dump walks the public fields and logs each value when debug logging is on. getFieldName
 * builds, caches and returns the array of public field names. Both helpers use Class.getFields,
 * which also returns the public static field sFieldNames and whose ordering the JDK does not
 * guarantee.
 */
package com.mitara.launcher.data;

import com.mitara.launcher.LOG;

import java.lang.reflect.Field;

public class LayoutProperty {
    /**
     * Instance fields have no initializers, so a fresh instance reports 0 for each of these until
     * some caller assigns them.
     */
    public float page_spacing_v;
    public float page_spacing_h;
    /**
     * Counts and the other int fields are whole numbers while sizes and offsets are floats;
     * nothing here checks any field for range, so a 0 count is kept as is.
     */
    public int page_cell_col_num;
    public int page_cell_row_num;
    public float cell_spacing_v;
    public float cell_spacing_h;
    public float page_view_margin_left;
    public float page_view_margin_right;
    public float page_view_margin_top;
    public float page_view_margin_bottom;

    public float title_page_spacing;

    public int dock_ignore_touch_height;
    public int dock_app_count;
    public float clock_size;

    public float eye_icon_width;
    public float eye_icon_height;

    public float edit_icon_width;
    public float edit_icon_height;

    public float lock_icon_width;
    public float lock_icon_height;
    public int name_off_set_y;

    public float max_app_name_length;
    public float max_title_name_length;
    public int text_font_size;

    public float calendar_back_size;
    public float calendar_day_offsetx;
    public float calendar_day_offsety;
    public float calendar_day_w;
    public float calendar_day_h;
    public float calendar_right_distance;
    public float calendar_down_distance;
    public float calendar_rotation_angenle;

    public float download_back_size;
    public float download_offsety;
    public float download_offsetx;

    public float weather_icon_size;
    public float weather_icon_offset;

    public float weather_back_size;
    public float weather_number_w;
    public float weather_number_h;
    public float weather_minus_w;
    public float weather_minus_h;
    public float weather_temp_icon_w;
    public float weather_temp_icon_h;
    public float weather_number10_offsety;
    public float weather_number10_offsetx;
    public float weather_number000_offsetx;
    public float weather_number000_offsety;
    public float weather_number000_w;
    public float weather_minus0_offsety;
    public float weather_minus0_offsetx;
    public float weather_minus00_offsety;
    public float weather_minus00_offsetx;
    public float weather_temp000_offsetx;
    public float weather_temp000_offsety;

    public float weather_animation_back;
    public float weather_cover_size;
    public float weather_cover_margin_top;

    public float float_text_font_size;

    public float weather_number0_offsety;
    public float weather_number0_offsetx;
    public float weather_number00_offsetx;
    public float weather_number00_offsety;
    public float weather_temp0_offsetx;
    public float weather_temp0_offsety;
    public float weather_temp00_offsetx;
    public float weather_temp00_offsety;

    public float page_title_width;
    public float page_title_height;
    public float page_title_name_padding;
    public float page_title_shadow_width;
    public float page_title_shadow_height;

    public float page_width;
    public float page_height;

    public float icon_size_origin;
    public float icon_size_with_shadow;
    public float icon_size_origin_resize;

    public float cell_width;
    public float cell_height;

    public float flag_new_width;
    public float flag_new_height;
    public float flag_new_offset_x;
    public float flag_new_offset_y;

    public float trash_height;
    public float trash_width;
    public float trash_zoom_width;

    public float dock_height;

    public float trash_display_height;
    public float trash_float_up_height;
    public float trash_react_width;
    public float trash_react_height;

    public float blur_radius;
    public float blur_width;

    public float float_page_x_scale_need_div_2;
    public float float_page_y_scale_need_div_2;

    public float float_page_translate_y;

    public float setting_button;

    public float multi_select_distance;

    public float page_up_shadow_image_width;
    public float page_up_shadow_image_height;
    public float page_up_shadow_image_paddingleft;
    public float page_up_shadow_image_paddingright;
    public float page_up_shadow_image_padingtop;
    public float page_up_shadow_image_paddingbottom;
    public float page_green_cover_image_width;
    public float page_green_cover_image_height;
    public float page_green_cover_image_content_width;
    public float page_green_cover_image_content_height;
    public float cell_up_overlay_image_width;
    public float cell_up_overlay_image_height;
    public float cell_normal_shadow_image_width;
    public float cell_normal_shadow_image_height;
    public float cell_normal_shadow_image_content_width;
    public float cell_normal_shadow_image_content_height;
    public float cell_up_shadow_image_width;
    public float cell_up_shadow_image_height;
    public float cell_up_shadow_image_content_width;
    public float cell_up_shadow_image_content_height;

    public float clock_h_w;
    public float clock_m_w;
    public float clock_s_w;
    public float clock_h_h;
    public float clock_m_h;
    public float clock_s_h;
    public float clock_h_shadow_w;
    public float clock_m_shadow_w;
    public float clock_s_shadow_w;
    public float clock_h_shadow_h;
    public float clock_m_shadow_h;
    public float clock_s_shadow_h;

    public float clock_dot_w;
    public float clock_dot_h;

    /**
     * The only fields initialized to a non-zero value: a fresh instance holds 1F here and 0 in
     * every other instance field.
     */
    public float select_cell_gaussian_background_sale_x_factor = 1F;
    public float select_cell_gaussian_background_sale_y_factor = 1F;

    // message flag
    public float flag_message_width;
    public float flag_message_height;
    public float flag_message_offset_x;
    public float flag_message_offset_y;
    public float flag_message_number_width;
    public float flag_message_number_height;
    public float flag_message_textsize;
    public float flag_message_ignoresize;
    public float flag_message_text_offsetx;

    public float nav_flag_new_offset_y;
    public float nav_cell_up_overlay_image_height;
    public float dot_height;
    public float dot_width;
    public float dot_spacing;

    // magnify
    public float magnify_uv_radius;
    public float magnify_stencil_radius;
    public float magnify_x_offset;
    public float magnify_y_offset;
    // magnify end

    public void dump(){
        // Uses the runtime class, so for a subclass getFields also lists that subclass's public
        // fields.
        Class<?> clazz = this.getClass();
        if (LOG.ENABLE_DEBUG) LOG.i(clazz.getName(), "LayoutProperty dump !!!");

        // getFields returns public fields only, including inherited ones and the static
        // sFieldNames, which dumps as null until getFieldName has run.
        Field[] fields = clazz.getFields();
        // One catch wraps the whole loop, so a failing Field.get skips the remaining fields
        // without logging anything. With debug logging off, the loop still iterates but logs
        // nothing.
        try{
            for ( int i=0;i<fields.length;i++ ){
                if (LOG.ENABLE_DEBUG) {
                    LOG.i(clazz.getName(), "dump field : " + fields[i].getName()
                            + " = " + fields[i].get(this));
                }
            }
        }catch(Exception e){
        }
    }

    /**
     * Lazily filled cache that stays null until the first getFieldName call.
     */
    public static String[] sFieldNames = null;
    public static String[] getFieldName(){
        // The array is built once and later calls return the same array object, so a caller that
        // changes an element changes what every other caller sees.
        if ( sFieldNames == null ){
            // A throwaway instance supplies the class, and the names include sFieldNames itself.
            // For example, with N public instance fields the array has N + 1 entries.
            LayoutProperty property = new LayoutProperty();
            Field[] fields = property.getClass().getFields();
            sFieldNames = new String[fields.length];
            for ( int i=0;i<fields.length;i++ ){
                sFieldNames[i] = fields[i].getName();
            }
        }
        return sFieldNames;
    }
}
