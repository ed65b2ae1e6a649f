/*
 * Renders a notes widget's images on demand through openFile. The URI path picks a text image or a
 * background image, and query parameters pick the widget, the note and the layout. The image is
 * drawn into a bitmap sized from the layout's cell count, the orientation and the screen density,
 * then written as a PNG to app-private storage and returned as a read-only descriptor. Widget
 * settings come from the database adapter opened in onCreate, which openFile relies on. The row
 * operations do nothing: delete and update return 0, while insert and query return null.
 */
package com.quavetix.notes.providers;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.DisplayMetrics;
import android.util.Log;

import com.quavetix.notes.DrawingUtil;
import com.quavetix.notes.NotesAppWidgetProvider;
import com.quavetix.notes.NotesWidgetDbAdapter;
import com.quavetix.notes.R;
import com.quavetix.notes.model.Settings;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class NotesContentProvider extends ContentProvider{
	
	public final static String TAG = "NotesContentProvider";
	
	public final static String AUTHORITY = "com.quavetix.notes.providers.notescontentprovider";
	/**
	 * Image URIs append TEXT_IMAGE or BACKGROUND_IMAGE to this base and carry widget_id,
	 * layout_type and, for text, note_id as query parameters.
	 */
	public final static Uri BASE_URI = Uri.parse("content://"+AUTHORITY);
	
	public final static String CONTENT_TYPE_TEXT = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.quavetix.notes.text";
	public final static String CONTENT_TYPE_BACKGROUND = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.quavetix.notes.background";
	
	public final static String TEXT_IMAGE = "notes/text";
	public final static String BACKGROUND_IMAGE = "notes/background";
	
	private final static int TEXT_IMAGE_TYPE = 1;
	private final static int BACKGROUND_IMAGE_TYPE = 2;
	
	private NotesWidgetDbAdapter dbAdapter;
	
	/**
	 * Sizes of one cell in dp for each orientation. Worked case: 4 cells in portrait at density
	 * 2.0 gives 4*80*2 = 640 px wide, and 3 cells gives 3*100*2 = 600 px tall.
	 */
	public final static float PORT_W = 80;
	public final static float PORT_H = 100;
	public final static float LAND_W = 106;
	public final static float LAND_H = 74;
	
	/**
	 * Only the two exact paths under AUTHORITY match; anything else yields NO_MATCH, which getType
	 * turns into an IllegalArgumentException.
	 */
	private static UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	
    static{
    	sUriMatcher.addURI(AUTHORITY, TEXT_IMAGE, TEXT_IMAGE_TYPE);
    	sUriMatcher.addURI(AUTHORITY, BACKGROUND_IMAGE, BACKGROUND_IMAGE_TYPE);
    }
    
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		String contentType = null;
		switch(sUriMatcher.match(uri)){
		case TEXT_IMAGE_TYPE:
			contentType = CONTENT_TYPE_TEXT;
			break;
		case BACKGROUND_IMAGE_TYPE:
			contentType = CONTENT_TYPE_BACKGROUND;
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		
		return contentType;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public boolean onCreate() {
		dbAdapter = new NotesWidgetDbAdapter(getContext());
		dbAdapter.open();
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}
	
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException{
		int widget_id = 0;
		long note_id = 0;
		int layoutType = NotesAppWidgetProvider.LAYOUT_4x3;
		String sWidgetId = uri.getQueryParameter("widget_id");
		String sLayoutType = uri.getQueryParameter("layout_type");
		if(sWidgetId != null) widget_id = Integer.parseInt(sWidgetId);
		if(sLayoutType != null) layoutType = Integer.parseInt(sLayoutType);
		
		Resources r = getContext().getResources();
		DisplayMetrics displayMetrics = r.getDisplayMetrics();
		// Orientation is inferred from the current pixel dimensions: wider than tall counts as
		// landscape and selects the LAND_ cell sizes.
		boolean landscapeMode = displayMetrics.widthPixels > displayMetrics.heightPixels;
		// Layout type selects the widget size in cells; anything else is 4x3
		int cellsX = 4;
		int cellsY = 3;
		switch(layoutType){
		case NotesAppWidgetProvider.LAYOUT_3x3:
			cellsX = 3;
			cellsY = 3;
			break;
		case NotesAppWidgetProvider.LAYOUT_3x2:
			cellsX = 3;
			cellsY = 2;
			break;
		case NotesAppWidgetProvider.LAYOUT_4x2:
			cellsX = 4;
			cellsY = 2;
			break;
		case NotesAppWidgetProvider.LAYOUT_4x4:
			cellsX = 4;
			cellsY = 4;
			break;
		}
		
		// Debugging - print basic parameters
		Log.d(TAG, "Pixel density: "+displayMetrics.density);
		Log.d(TAG, "Landcape mode: "+landscapeMode);
		Log.d(TAG, "Layout "+cellsX+"x"+cellsY+" cells");
		
		String type = getType(uri);
		ParcelFileDescriptor descriptor = null;
		
		// Settings are fetched before branching because both image types are drawn with them.
		Settings settings = dbAdapter.fetchSettings(widget_id);
		
		if(type.equalsIgnoreCase(CONTENT_TYPE_TEXT)){
			String sId = uri.getQueryParameter("note_id");
			// The id is parsed as an int, so a value outside int range throws even though note_id
			// is a long.
			if(sId != null) note_id = Integer.parseInt(sId);
			int cellWidth = (int)getCellsWidth(cellsX, displayMetrics, landscapeMode);
			int cellHeight = (int)getCellsHeight(cellsY, displayMetrics, landscapeMode);
			// The text image is 15 dp shorter than the cells. At density 2.0 that removes 30 px,
			// so a portrait 4x3 widget gets a 640x570 text image.
			cellHeight -= (int)(15*displayMetrics.density);
			descriptor = generateTextImage(widget_id, note_id, cellWidth, cellHeight, settings);
		}else if(type.equalsIgnoreCase(CONTENT_TYPE_BACKGROUND)){
			int cellWidth = (int)getCellsWidth(cellsX, displayMetrics, landscapeMode);
			int cellHeight = (int)getCellsHeight(cellsY, displayMetrics, landscapeMode);
			descriptor = generateBackgroundImage(widget_id, cellWidth, cellHeight, settings);
		}
		
		return descriptor;
	}
	
	/**
	 * Reads the note's text, draws it with DrawingUtil into a width by height bitmap, and then
	 * saves and reopens it as a file.
	 */
	private ParcelFileDescriptor generateTextImage(int widget_id, long note_id, int width, int height, Settings settings) throws FileNotFoundException{
		Cursor note = dbAdapter.fetchNote(note_id, widget_id);
		String noteText = null;
		
		// With no matching row, noteText stays null and is passed to the drawing call as null.
		if(note.moveToFirst()){
			noteText = note.getString(note.getColumnIndexOrThrow("note_text"));
		}
		
		note.close();
		
		Bitmap pic = DrawingUtil.drawOptimalTextSize(getContext(), noteText, width, height, settings);
		
		// The file name is keyed by widget and note, so each render overwrites that note's
		// previous image.
		String name = widget_id+"_"+note_id+".png";
		try(FileOutputStream out = getContext().openFileOutput(name, Context.MODE_PRIVATE)){
			pic.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
		}catch(Exception e){
			e.printStackTrace();
			throw new FileNotFoundException(e.toString());
		}
		
		Log.d(TAG, "Generated text view of size: "+width+"x"+height);
		
		// The try-with-resources block has already closed the stream, so the PNG is complete
		// before this read-only descriptor is opened on it.
		return ParcelFileDescriptor.open(getContext().getFileStreamPath(name), ParcelFileDescriptor.MODE_READ_ONLY);
	}
	
	private ParcelFileDescriptor generateBackgroundImage(int widget_id,
			int width, int height, Settings settings) throws FileNotFoundException {
		// The resource default stays in place whenever parsing the stored color throws, because
		// the catch below is empty.
		int color = getContext().getResources().getInteger(R.integer.BACKGROUND_COLOR_DEFAULT);
		try{
			color = Color.parseColor(settings.getBackgroundColor());
		}catch(Exception e){
			
		}
		
		Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(picture);
		RectF rect = new RectF(0, 0, width, height);
		Paint paint = new Paint();
		paint.setColor(color);
		// Corners are rounded with a 3 px radius; the new ARGB_8888 bitmap starts transparent, so
		// the pixels outside the corners stay clear.
		canvas.drawRoundRect(rect, 3, 3, paint);
		
		// There is one background file per widget, and it is overwritten on each request.
		String name = widget_id+"_background.png";
		try(FileOutputStream out = getContext().openFileOutput(name, Context.MODE_PRIVATE)){
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
		}catch(Exception e){
			e.printStackTrace();
			throw new FileNotFoundException(e.toString());
		}
		
		Log.d(TAG, "Generated background of size: "+width+"x"+height);
		
		return ParcelFileDescriptor.open(getContext().getFileStreamPath(name), ParcelFileDescriptor.MODE_READ_ONLY);
	}
	
	/**
	 * Returns a fractional pixel width that callers truncate with an int cast. For example, 3
	 * landscape cells at density 1.5 give 3*106*1.5 = 477.0.
	 */
	private double getCellsWidth(int size, DisplayMetrics displayMetrics, boolean landscapeMode){
		return landscapeMode ? size*LAND_W*displayMetrics.density : size*PORT_W*displayMetrics.density;
	}
	
	private double getCellsHeight(int size, DisplayMetrics displayMetrics, boolean landscapeMode){
		return landscapeMode ? size*LAND_H*displayMetrics.density : size*PORT_H*displayMetrics.density;
	}

}
