/*
 * Builds icons for apps and built-in tools, then restyles them by a style string: square or
 * circle, filled background or outline frame, fixed near-white or random light colour, or an icon
 * pack named by the string itself. All state is static, so initialize must run first: it sets the
 * context and the pixel dimensions that every make* method reads. The three entry points
 * applyIconStyle, loadToolIcon and loadAppIconStyled share one dispatch, and any unrecognised
 * style is taken as an icon-pack package name, which setIconPack caches in iconPack until another
 * name or "none" arrives. Each style method draws a shape on an iconSize square mask bitmap,
 * passes it through Utils.toMaskBitmap, and layers the icon under or over it on a second bitmap.
 */
package ace.jun.tool;

import ace.jun.icon.IconPack;
import ace.jun.shortcuts.R;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;

public class ShortcutIcons  {	
	
	/**
	 * Edge length in pixels of every styled bitmap, read from the dataicon_size dimension in
	 * initialize.
	 */
	public static int iconSize;
	
    /**
     * Inset on each side of the icon inside square backgrounds and frames; with iconSize 48 and 6,
     * the icon fills 6..42, a 36-pixel square.
     */
    public static int rectBackSpace;
    /**
     * Serves as the inset of the rounded rectangle, its corner radius and the square frame's
     * stroke width; makeCircle also uses it as the oval's inset.
     */
    public static int rectStrokeWidth;
    /**
     * Inset of the icon inside circle backgrounds, like rectBackSpace for squares.
     */
    public static int circleBackSpace;
    /**
     * Subtracted from iconRadius to size every circle, and used as the circle frame's stroke
     * width.
     */
    public static int circleStrokeWidth;
    /**
     * Centre and outer radius for circles; initialize sets it to iconSize / 2 with integer
     * division, so 49 gives 24.
     */
    public static int iconRadius;

    /**
     * Cached pack used by applyIconPack and applyFallbackIconPack; null means no pack is applied.
     */
    public static IconPack iconPack;
	
	/**
	 * Set only by initialize; every resource and package-manager lookup goes through it.
	 */
	public static Context context;	
	
	
	/**
	 * Styles an already loaded drawable; "defaulticon" returns mDefault as is. pkg is only logged:
	 * the pack branch looks icons up under the fixed "no app" key, not under pkg.
	 */
	public static Drawable applyIconStyle(String pkg,Drawable mDefault,String iconStyle) {
		AppLog.logDebug("shortcuts_icon",pkg);
		Drawable makeIcon=mDefault;
    	if (iconStyle.equals("defaulticon")) {
    		makeIcon=mDefault;
		} else if (iconStyle.equals("SQUARE_BACK")) {
			makeIcon=makeSquareBack(mDefault);
		} else if (iconStyle.equals("SQUARE_BACKCOLOR")) {
			makeIcon=makeSquareBackColor(mDefault);
		} else if (iconStyle.equals("SQUARE_FRAME")) {
			makeIcon=makeSquareFrame(mDefault);
		} else if (iconStyle.equals("SQUARE_FRAMECOLOR")) {
			makeIcon=makeSquareFrameColor(mDefault);
		} else if (iconStyle.equals("CIRCLE_BACK")) {
			makeIcon=makeCircleBack(mDefault);
		} else if (iconStyle.equals("CIRCLE_BACKCOLOR")) {
			makeIcon=makeCircleBackColor(mDefault);
		} else if (iconStyle.equals("CIRCLE_FRAME")) {
			makeIcon=makeCircleFrame(mDefault);
		} else if (iconStyle.equals("CIRCLE_FRAMECOLOR")) {
			makeIcon=makeCircleFrameColor(mDefault);
		} else {
			// For "none" the current iconPack is cleared, so no pack is applied below.
			setIconPack(iconStyle);
			makeIcon=applyFallbackIconPack(mDefault);
		}
    	return makeIcon;	
	}	
	
	
	/**
	 * Resolves the explicit component packageName/actString and scales its icon to dataicon_size
	 * with Utils.fitDrawable. If the activity cannot be resolved, resolveActivity returns null and
	 * the resulting exception, like any other, is caught and printed, and the ic_none_app drawable
	 * is returned at the same size.
	 */
	public static Drawable loadAppIcon(String packageName,String actString) {
		try {
			Intent startIntent=new Intent();
			startIntent.setComponent(new ComponentName(packageName,actString));
			ResolveInfo mInfo=context.getPackageManager().resolveActivity(startIntent,0);			
			return Utils.fitDrawable(context,mInfo.loadIcon(context.getPackageManager()),context.getResources().getDimensionPixelSize(R.dimen.dataicon_size));
		} catch(Exception mErr) {
			mErr.printStackTrace();
		}
		return Utils.fitDrawable(context,context.getResources().getDrawable(R.drawable.ic_none_app),context.getResources().getDimensionPixelSize(R.dimen.dataicon_size));
	}
	

	/**
	 * iconColor is the tool colour (pref "icon"/"toolcolor"). The tool drawable is tinted with it
	 * before styling.
	 */
	public static Drawable loadToolIcon(String pkgName,String iconStyle,int iconColor) {
		AppLog.logDebug("tools_icon",pkgName);
		Drawable makeIcon=null;
    	if (iconStyle.equals("defaulticon")) {
    		// Each branch first builds the same tinted base from getToolDrawable, so every style
    		// works on the tinted image rather than the raw resource.
    		makeIcon=Utils.scaleDrawable(context,getToolDrawable(pkgName),iconColor);
    		
		} else if (iconStyle.equals("SQUARE_BACK")) {
			Drawable d = Utils.scaleDrawable(context,getToolDrawable(pkgName),iconColor);
			makeIcon=makeSquareBack(d);
		} else if (iconStyle.equals("SQUARE_BACKCOLOR")) {
			Drawable d = Utils.scaleDrawable(context,getToolDrawable(pkgName),iconColor);
			makeIcon=makeSquareBackColor(d);
		} else if (iconStyle.equals("SQUARE_FRAME")) {
			Drawable d = Utils.scaleDrawable(context,getToolDrawable(pkgName),iconColor);
			makeIcon=makeSquareFrame(d);
		} else if (iconStyle.equals("SQUARE_FRAMECOLOR")) {
			Drawable d = Utils.scaleDrawable(context,getToolDrawable(pkgName),iconColor);
			makeIcon=makeSquareFrameColor(d);
		} else if (iconStyle.equals("CIRCLE_BACK")) {
			Drawable d = Utils.scaleDrawable(context,getToolDrawable(pkgName),iconColor);
			makeIcon=makeCircleBack(d);
		} else if (iconStyle.equals("CIRCLE_BACKCOLOR")) {
			Drawable d = Utils.scaleDrawable(context,getToolDrawable(pkgName),iconColor);
			makeIcon=makeCircleBackColor(d);
		} else if (iconStyle.equals("CIRCLE_FRAME")) {
			Drawable d = Utils.scaleDrawable(context,getToolDrawable(pkgName),iconColor);
			makeIcon=makeCircleFrame(d);
		} else if (iconStyle.equals("CIRCLE_FRAMECOLOR")) {
			Drawable d = Utils.scaleDrawable(context,getToolDrawable(pkgName),iconColor);
			makeIcon=makeCircleFrameColor(d);
		} else {
			// The pack must be selected before applyFallbackIconPack reads iconPack; tools have no
			// package, so the lookup uses the "no app" key.
			setIconPack(iconStyle);
			Drawable d = Utils.scaleDrawable(context,getToolDrawable(pkgName),iconColor);
			makeIcon=applyFallbackIconPack(d);
		}	    	
    	return makeIcon;
	}	

	/**
	 * Same dispatch as applyIconStyle, but the icon is loaded from the component first and the
	 * pack branch passes the real packageName, so a pack can supply that app's own icon.
	 */
	public static Drawable loadAppIconStyled(String packageName,String actString,String iconStyle) {
		AppLog.logDebug("app_icon",packageName);
		Drawable makeIcon=null;
    	if (iconStyle.equals("defaulticon")) {
    		makeIcon=loadAppIcon(packageName,actString);
		} else if (iconStyle.equals("SQUARE_BACK")) {
			makeIcon=makeSquareBack(loadAppIcon(packageName,actString));
		} else if (iconStyle.equals("SQUARE_BACKCOLOR")) {
			makeIcon=makeSquareBackColor(loadAppIcon(packageName,actString));
		} else if (iconStyle.equals("SQUARE_FRAME")) {
			makeIcon=makeSquareFrame(loadAppIcon(packageName,actString));
		} else if (iconStyle.equals("SQUARE_FRAMECOLOR")) {
			makeIcon=makeSquareFrameColor(loadAppIcon(packageName,actString));
		} else if (iconStyle.equals("CIRCLE_BACK")) {
			makeIcon=makeCircleBack(loadAppIcon(packageName,actString));
		} else if (iconStyle.equals("CIRCLE_BACKCOLOR")) {
			makeIcon=makeCircleBackColor(loadAppIcon(packageName,actString));
		} else if (iconStyle.equals("CIRCLE_FRAME")) {
			makeIcon=makeCircleFrame(loadAppIcon(packageName,actString));
		} else if (iconStyle.equals("CIRCLE_FRAMECOLOR")) {
			makeIcon=makeCircleFrameColor(loadAppIcon(packageName,actString));
		} else {
			setIconPack(iconStyle);
			makeIcon=applyIconPack(packageName,loadAppIcon(packageName,actString));
		}	    	
    	return makeIcon;
	}



    /**
     * Must be called before any other method here, since they all read context and these sizes;
     * the values are dimension resources converted to pixels.
     */
    public static void initialize(Context c){
    	context=c;    	
    	iconSize = c.getResources().getDimensionPixelSize(R.dimen.dataicon_size);

    	rectBackSpace=context.getResources().getDimensionPixelSize(R.dimen.rect_backiconspace);

    	rectStrokeWidth = context.getResources().getDimensionPixelSize(R.dimen.rect_strokewidth);

    	circleBackSpace = context.getResources().getDimensionPixelSize(R.dimen.circle_backiconspace);
    	circleStrokeWidth = context.getResources().getDimensionPixelSize(R.dimen.circle_strokewidth);

    	iconRadius = iconSize / 2;
    		 	
    }
	    
    /**
     * A null icon is replaced by ic_none_app. Without a cached, installed pack the drawable is
     * returned unchanged; otherwise the pack is asked for its own bitmap for pkgName.
     */
    public static Drawable applyIconPack(final String pkgName, Drawable icon) {
    	Drawable d = icon;
    	if (d==null) {
			d=context.getResources().getDrawable(R.drawable.ic_none_app);
		}
    	if (iconPack != null && iconPack.isInstalled()) {
    		Bitmap original = Utils.toBitmap(d);
    		Bitmap mIcon = iconPack.getIconBitmap(pkgName, original);
    		// No pack bitmap for this package, so compose builds one from the original bitmap;
    		// either way the result is wrapped in a new BitmapDrawable.
    		if (mIcon == null) {
    			mIcon = iconPack.compose(pkgName, original);
    			d = new BitmapDrawable(context.getResources(), mIcon);
    		} else {
    			d = new BitmapDrawable(context.getResources(), mIcon);
    		}
    	}
    	return d;
	}

    /**
     * Works like applyIconPack, but always looks up the fixed "no app" key and does not replace a
     * null icon before converting it.
     */
    public static Drawable applyFallbackIconPack(Drawable icon) {
		Drawable d = icon;    			
    	if (iconPack != null && iconPack.isInstalled()) {
    		Bitmap original = Utils.toBitmap(d);
    		Bitmap mIcon = iconPack.getIconBitmap("no app", original);
    		if (mIcon == null) {
    			mIcon = iconPack.compose("no app", original);
    			d = new BitmapDrawable(context.getResources(), mIcon);
    		} else {
    			d = new BitmapDrawable(context.getResources(), mIcon);
    		}
    	}
    	return d;
    }	
	
    /**
     * "none" clears the cache. Any other name builds a new IconPack only when none is cached or
     * the cached package name differs, so two calls with the same name reuse one instance.
     */
    public static void setIconPack(String mIconPack) {
    	if (mIconPack.equals("none")) {
    		iconPack = null;
    		return;
    	}
    	if (iconPack == null || (!iconPack.getPackageName().equals(mIconPack))) {
    		iconPack = null;
    		iconPack = new IconPack(context);
    		iconPack.setPackageName(mIconPack);
    	}
	}
    
    /**
     * Crops a bitmap to an oval. Math.min of iconSize with itself is just iconSize, so
     * extractThumbnail centre-crops and scales the input to an iconSize square first.
     */
    public static Bitmap makeCircle(Bitmap bitmap) {
    	int d = Math.min(iconSize,iconSize);
    	bitmap=ThumbnailUtils.extractThumbnail(bitmap,d,d);
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
				
		Rect srcRect=new Rect(rectStrokeWidth, rectStrokeWidth, bitmap.getWidth()-rectStrokeWidth, bitmap.getHeight()-rectStrokeWidth);
		RectF rectF = new RectF(srcRect);

		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setFilterBitmap(true);

		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(Color.RED);
		// The red fill only marks coverage: under SRC_IN the bitmap replaces it, and pixels
		// outside the oval stay transparent.
		canvas.drawOval(rectF, paint);

		paint.setColor(Color.BLUE);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4);

		// keep only the part of the bitmap that falls inside the oval
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// Source and destination are the same inset rectangle, so pixels copy one to one without
		// scaling, and the outer band rectStrokeWidth wide stays transparent.
		canvas.drawBitmap(bitmap, srcRect, srcRect, paint);

        return output;
    } 

    /**
     * Filled rounded rectangle in near-white (250,250,250), inset by rectStrokeWidth with the same
     * value as corner radius, then the icon scaled into the rectBackSpace inset.
     */
    public static Drawable makeSquareBack(Drawable mIcon) {
		Bitmap icon=Utils.toBitmap(mIcon);
		Bitmap mMask=Bitmap.createBitmap(iconSize,iconSize,Bitmap.Config.ARGB_8888);
		Bitmap mOriginal=Bitmap.createBitmap(iconSize,iconSize,Bitmap.Config.ARGB_8888);
		
        Canvas mMaskCanvas=new Canvas(mMask);
        Canvas mIconCanvas=new Canvas(mOriginal);
        Paint mPaint=new Paint();
        	        
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setColor(Color.argb(255,250,250,250));

        Paint mIconPaint=new Paint();
        mIconPaint.setAntiAlias(true);
        mIconPaint.setFilterBitmap(true);
        mIconPaint.setDither(true);
        
		RectF srcRect=new RectF(rectStrokeWidth, rectStrokeWidth, iconSize-rectStrokeWidth, iconSize-rectStrokeWidth);		
			        
		mMaskCanvas.drawRoundRect(srcRect, rectStrokeWidth, rectStrokeWidth, mPaint);	        
		
		// The background must be drawn before the icon; swapping the two draws would paint the
		// opaque shape over the icon.
		mIconCanvas.drawBitmap(Utils.toMaskBitmap(context, mMask, 0), null, new RectF(0,0,iconSize,iconSize), null);		
		mIconCanvas.drawBitmap(icon, null, new RectF(rectBackSpace,rectBackSpace,iconSize-rectBackSpace,iconSize-rectBackSpace), mIconPaint);		
		return Utils.toDrawable(context,mOriginal);
    }
    
    /**
     * Same layout as makeSquareBack, but each colour channel comes from Utils.randomInt(180, 255),
     * so successive calls can give different light backgrounds.
     */
    public static Drawable makeSquareBackColor(Drawable mIcon) {
		Bitmap icon=Utils.toBitmap(mIcon);
		Bitmap mMask=Bitmap.createBitmap(iconSize,iconSize,Bitmap.Config.ARGB_8888);
		Bitmap mOriginal=Bitmap.createBitmap(iconSize,iconSize,Bitmap.Config.ARGB_8888);
		
        Canvas mMaskCanvas=new Canvas(mMask);
        Canvas mIconCanvas=new Canvas(mOriginal);
        
        int mRed = Utils.randomInt(180, 255);
        int mGreen = Utils.randomInt(180, 255);
        int mBlue = Utils.randomInt(180, 255);
        Paint mPaint=new Paint();
        	        
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setColor(Color.argb(255,mRed,mGreen,mBlue));

        Paint mIconPaint=new Paint();
        mIconPaint.setAntiAlias(true);
        mIconPaint.setFilterBitmap(true);
        mIconPaint.setDither(true);
        
		RectF srcRect=new RectF(rectStrokeWidth, rectStrokeWidth, iconSize-rectStrokeWidth, iconSize-rectStrokeWidth);		
			        
		mMaskCanvas.drawRoundRect(srcRect, rectStrokeWidth, rectStrokeWidth, mPaint);	        
		
		mIconCanvas.drawBitmap(Utils.toMaskBitmap(context, mMask, 0), null, new RectF(0,0,iconSize,iconSize), null);		
		mIconCanvas.drawBitmap(icon, null, new RectF(rectBackSpace,rectBackSpace,iconSize-rectBackSpace,iconSize-rectBackSpace), mIconPaint);		
		return Utils.toDrawable(context,mOriginal);
    }  

    /**
     * Maps fixed tool names to bundled drawables; any name not listed, including a misspelt one,
     * gets ic_splitscreen.
     */
    public static Drawable getToolDrawable(String toolName) {
    	if (toolName.equals("home")) {
    		return context.getResources().getDrawable(R.drawable.ic_home);
		} else if (toolName.equals("recent")) {
			return context.getResources().getDrawable(R.drawable.ic_recent);
		} else if (toolName.equals("back")) {
			return context.getResources().getDrawable(R.drawable.ic_back);
		} else if (toolName.equals("voicecommand")) {
			return context.getResources().getDrawable(R.drawable.ic_voice);
		} else if (toolName.equals("dial")) {
			return context.getResources().getDrawable(R.drawable.ic_dial);
		} else if (toolName.equals("calllog")) {
			return context.getResources().getDrawable(R.drawable.ic_calllog);
		} else if (toolName.equals("contacts")) {
			return context.getResources().getDrawable(R.drawable.ic_contacts);
		} else if (toolName.equals("wifi")) {
			return context.getResources().getDrawable(R.drawable.ic_wifi);
		} else if (toolName.equals("bluetooth")) {
			return context.getResources().getDrawable(R.drawable.ic_bluetooth);
		} else if (toolName.equals("notification")) {
			return context.getResources().getDrawable(R.drawable.ic_notification);
		} else if (toolName.equals("camera")) {
			return context.getResources().getDrawable(R.drawable.ic_camera);
		} else if (toolName.equals("volume")) {
			return context.getResources().getDrawable(R.drawable.ic_volume);
		} else if (toolName.equals("screencapture")) {
			return context.getResources().getDrawable(R.drawable.ic_capture);
		} else if (toolName.equals("previous")) {
			return context.getResources().getDrawable(R.drawable.ic_previous);
		} else if (toolName.equals("powermenu")) {
			return context.getResources().getDrawable(R.drawable.ic_power);
		} else if (toolName.equals("search")) {
			return context.getResources().getDrawable(R.drawable.ic_search);
		} else {
			return context.getResources().getDrawable(R.drawable.ic_splitscreen);
		}		
    }


    /**
     * Outline version of the square style: the rounded rectangle is stroked, not filled,
     * rectStrokeWidth wide, in a random light colour.
     */
    public static Drawable makeSquareFrameColor(Drawable mIcon) {
		Bitmap icon=Utils.toBitmap(mIcon);
		Bitmap mMask=Bitmap.createBitmap(iconSize,iconSize,Bitmap.Config.ARGB_8888);
		Bitmap mOriginal=Bitmap.createBitmap(iconSize,iconSize,Bitmap.Config.ARGB_8888);
		
        Canvas mMaskCanvas=new Canvas(mMask);
        Canvas mIconCanvas=new Canvas(mOriginal);
        
        int mRed = Utils.randomInt(180, 255);
        int mGreen = Utils.randomInt(180, 255);
        int mBlue = Utils.randomInt(180, 255);

        Paint mPaint=new Paint();        	        
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(Color.argb(255,mRed,mGreen,mBlue));
		mPaint.setStrokeWidth(rectStrokeWidth);

        Paint mIconPaint=new Paint();
        mIconPaint.setAntiAlias(true);
        mIconPaint.setFilterBitmap(true);
        mIconPaint.setDither(true);
        
		RectF srcRect=new RectF(rectStrokeWidth, rectStrokeWidth, iconSize-rectStrokeWidth, iconSize-rectStrokeWidth);		
			        
		mMaskCanvas.drawRoundRect(srcRect, rectStrokeWidth, rectStrokeWidth, mPaint);	        
		Bitmap mMaskIcon=Utils.toMaskBitmap(context, mMask, 0);
		// Here the icon goes down first and the frame mask on top, so the outline overlaps the
		// icon's edges instead of sitting behind it.
		mIconCanvas.drawBitmap(icon, null, new RectF(rectBackSpace,rectBackSpace,iconSize-rectBackSpace,iconSize-rectBackSpace), mIconPaint);
		mIconCanvas.drawBitmap(mMaskIcon, null, new RectF(0,0,iconSize,iconSize), null);		
		return Utils.toDrawable(context,mOriginal);
    }

    /**
     * Same as makeSquareFrameColor with a fixed near-white (250,250,250) outline instead of a
     * random colour.
     */
    public static Drawable makeSquareFrame(Drawable mIcon) {
		Bitmap icon=Utils.toBitmap(mIcon);
		Bitmap mMask=Bitmap.createBitmap(iconSize,iconSize,Bitmap.Config.ARGB_8888);
		Bitmap mOriginal=Bitmap.createBitmap(iconSize,iconSize,Bitmap.Config.ARGB_8888);
		
        Canvas mMaskCanvas=new Canvas(mMask);
        Canvas mIconCanvas=new Canvas(mOriginal);
        Paint mPaint=new Paint();        	        
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(Color.argb(255,250,250,250));
		mPaint.setStrokeWidth(rectStrokeWidth);

        Paint mIconPaint=new Paint();
        mIconPaint.setAntiAlias(true);
        mIconPaint.setFilterBitmap(true);
        mIconPaint.setDither(true);
        
		RectF srcRect=new RectF(rectStrokeWidth, rectStrokeWidth, iconSize-rectStrokeWidth, iconSize-rectStrokeWidth);	
			        
		mMaskCanvas.drawRoundRect(srcRect, rectStrokeWidth, rectStrokeWidth, mPaint);	        
		Bitmap mMaskIcon=Utils.toMaskBitmap(context, mMask, 0);
		mIconCanvas.drawBitmap(icon, null, new RectF(rectBackSpace,rectBackSpace,iconSize-rectBackSpace,iconSize-rectBackSpace), mIconPaint);
		mIconCanvas.drawBitmap(mMaskIcon, null, new RectF(0,0,iconSize,iconSize), null);		
		return Utils.toDrawable(context,mOriginal);
    }    
    
		
    
    /**
     * Filled circle in light grey (240,240,240) centred at iconRadius; with iconSize 48 and
     * circleStrokeWidth 2 the radius is 22, leaving a 2-pixel transparent ring.
     */
    public static Drawable makeCircleBack(Drawable mIcon) {		
		Bitmap icon=Utils.toBitmap(mIcon);
		Bitmap mMask=Bitmap.createBitmap(iconSize,iconSize,Bitmap.Config.ARGB_8888);
		Bitmap mOriginal=Bitmap.createBitmap(iconSize,iconSize,Bitmap.Config.ARGB_8888);
		
        Canvas mMaskCanvas=new Canvas(mMask);
        Canvas mIconCanvas=new Canvas(mOriginal);
        Paint mPaint=new Paint();        	        
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setColor(Color.argb(255,240,240,240));

        Paint mIconPaint=new Paint();
        mIconPaint.setAntiAlias(true);
        mIconPaint.setFilterBitmap(true);
        mIconPaint.setDither(true);
        
		mMaskCanvas.drawCircle(iconRadius, iconRadius, iconRadius-circleStrokeWidth, mPaint);	
		mIconCanvas.drawBitmap(Utils.toMaskBitmap(context, mMask, 0), null, new RectF(0,0,iconSize,iconSize), mIconPaint);
		// The icon goes on top of the circle, scaled into the square inset by circleBackSpace on
		// each side.
		mIconCanvas.drawBitmap(icon, null, new RectF(circleBackSpace,circleBackSpace,iconSize-circleBackSpace,iconSize-circleBackSpace), mIconPaint);			
		return Utils.toDrawable(context,mOriginal);
    }
    /**
     * Same as makeCircleBack, but each channel is drawn from Utils.randomInt(180, 255) for a
     * per-call colour.
     */
    public static Drawable makeCircleBackColor(Drawable mIcon) {
		Bitmap icon=Utils.toBitmap(mIcon);
		Bitmap mMask=Bitmap.createBitmap(iconSize,iconSize,Bitmap.Config.ARGB_8888);
		Bitmap mOriginal=Bitmap.createBitmap(iconSize,iconSize,Bitmap.Config.ARGB_8888);
		
        Canvas mMaskCanvas=new Canvas(mMask);
        Canvas mIconCanvas=new Canvas(mOriginal);
        
        int mRed = Utils.randomInt(180, 255);
        int mGreen = Utils.randomInt(180, 255);
        int mBlue = Utils.randomInt(180, 255);
        Paint mPaint=new Paint();        	        
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setColor(Color.argb(255,mRed,mGreen,mBlue));

        Paint mIconPaint=new Paint();
        mIconPaint.setAntiAlias(true);
        mIconPaint.setFilterBitmap(true);
        mIconPaint.setDither(true);
        
		mMaskCanvas.drawCircle(iconRadius, iconRadius, iconRadius-circleStrokeWidth, mPaint);	
		mIconCanvas.drawBitmap(Utils.toMaskBitmap(context, mMask, 0), null, new RectF(0,0,iconSize,iconSize), mIconPaint);
		mIconCanvas.drawBitmap(icon, null, new RectF(circleBackSpace,circleBackSpace,iconSize-circleBackSpace,iconSize-circleBackSpace), mIconPaint);		
		return Utils.toDrawable(context,mOriginal);
    }


    /**
     * The icon is first cropped to an oval by makeCircle and drawn full size, then a stroked
     * circle in (245,245,245) is laid over its edge.
     */
    public static Drawable makeCircleFrame(Drawable mIcon) {
		Bitmap icon=makeCircle(Utils.toBitmap(mIcon));
		Bitmap mMask=Bitmap.createBitmap(iconSize,iconSize,Bitmap.Config.ARGB_8888);
		Bitmap mOriginal=Bitmap.createBitmap(iconSize,iconSize,Bitmap.Config.ARGB_8888);
		
        Canvas mMaskCanvas=new Canvas(mMask);
        Canvas mIconCanvas=new Canvas(mOriginal);
        Paint mPaint=new Paint();        	        
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(Color.argb(255,245,245,245));
		mPaint.setStrokeWidth(circleStrokeWidth);	
		// A stroke is centred on its path, so the ring of radius iconRadius - circleStrokeWidth
		// extends half the stroke width inside and outside that radius.
		mMaskCanvas.drawCircle(iconRadius, iconRadius, iconRadius-circleStrokeWidth, mPaint);
		Bitmap mMaskIcon=Utils.toMaskBitmap(context, mMask, 0);
		mIconCanvas.drawBitmap(icon, null, new RectF(0,0,iconSize,iconSize), null);		
		mIconCanvas.drawBitmap(mMaskIcon, null, new RectF(0,0,iconSize,iconSize), null);		
		return Utils.toDrawable(context,mOriginal);    	
    }

    /**
     * Same as makeCircleFrame, with the ring colour drawn per call from Utils.randomInt(180, 255)
     * for each channel.
     */
    public static Drawable makeCircleFrameColor(Drawable mIcon) {
		Bitmap icon=makeCircle(Utils.toBitmap(mIcon));
		Bitmap mMask=Bitmap.createBitmap(iconSize,iconSize,Bitmap.Config.ARGB_8888);
		Bitmap mOriginal=Bitmap.createBitmap(iconSize,iconSize,Bitmap.Config.ARGB_8888);
		
        Canvas mMaskCanvas=new Canvas(mMask);
        Canvas mIconCanvas=new Canvas(mOriginal);
        
        int mRed = Utils.randomInt(180, 255);
        int mGreen = Utils.randomInt(180, 255);
        int mBlue = Utils.randomInt(180, 255);
        Paint mPaint=new Paint();        	        
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(Color.argb(255,mRed,mGreen,mBlue));
		mPaint.setStrokeWidth(circleStrokeWidth);	
		mMaskCanvas.drawCircle(iconRadius, iconRadius, iconRadius-circleStrokeWidth, mPaint);
		Bitmap mMaskIcon=Utils.toMaskBitmap(context, mMask, 0); 
		mIconCanvas.drawBitmap(icon, null, new RectF(0,0,iconSize,iconSize), null);		
		mIconCanvas.drawBitmap(mMaskIcon, null, new RectF(0,0,iconSize,iconSize), null);		
		return Utils.toDrawable(context,mOriginal);    	
    }	

	
}
