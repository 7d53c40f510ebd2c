/*
 * Presents a single CursorWindow as a read-only, forward and backward navigable Cursor. The row
 * count is taken once at construction and bounds all movement. The typed getters read the current
 * row straight from the window, by column index only. Column metadata, observers, extras and
 * lifecycle calls all throw UnsupportedOperationException. The position starts at -1, so a caller
 * must move to a row before reading.
 */
package data.util;

import android.content.ContentResolver;
import android.database.CharArrayBuffer;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.CursorWindow;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;

public final class CursorWindowCursor implements Cursor
{
	/**
	 * Not owned by this cursor. close throws, so whoever created the window keeps managing it.
	 */
	private final CursorWindow window;

	/**
	 * A snapshot of the row count. getCount reads the window again, so rows added later show in
	 * getCount but cannot be reached by moving.
	 */
	private final int rowCount;

	private int position = -1;

	public CursorWindowCursor(final CursorWindow window)
	{
		this.window = window;
		rowCount = window.getNumRows();
	}

	@Override
	public void close()
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void copyStringToBuffer(final int column, final CharArrayBuffer buffer)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void deactivate()
	{
		throw new UnsupportedOperationException();
	}

	/**
	 * Like the other typed getters, this reads the column at the current position. Since
	 * getColumnIndex is unsupported, callers must already know the column order.
	 */
	@Override
	public byte[] getBlob(final int column)
	{
		return window.getBlob(position, column);
	}

	@Override
	public int getColumnCount()
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public int getColumnIndex(final String columnName)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public int getColumnIndexOrThrow(final String columnName)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public String getColumnName(final int column)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public String[] getColumnNames()
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public int getCount()
	{
		return window.getNumRows();
	}

	@Override
	public double getDouble(final int column)
	{
		return window.getDouble(position, column);
	}

	@Override
	public Bundle getExtras()
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void setExtras(final Bundle extras)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public float getFloat(final int columnIndex)
	{
		return window.getFloat(position, columnIndex);
	}

	@Override
	public int getInt(final int column)
	{
		return window.getInt(position, column);
	}

	@Override
	public long getLong(final int column)
	{
		return window.getLong(position, column);
	}

	/**
	 * Returns null rather than throwing, unlike the other notification methods.
	 */
	@Override
	public Uri getNotificationUri()
	{
		return null;
	}

	@Override
	public int getPosition()
	{
		return position;
	}

	@Override
	public short getShort(final int columnIndex)
	{
		return window.getShort(position, columnIndex);
	}

	@Override
	public String getString(final int column)
	{
		return window.getString(position, column);
	}

	@Override
	public int getType(final int columnIndex)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean getWantsAllOnMoveCalls()
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isAfterLast()
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isBeforeFirst()
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isClosed()
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isFirst()
	{
		// Checks only the position. After moveToFirst on an empty cursor the position is 0, so
		// this returns true even though there are no rows.
		return position == 0;
	}

	@Override
	public boolean isLast()
	{
		// With zero rows, rowCount - 1 is -1, which equals the starting position, so an empty
		// cursor reports isLast before any move.
		return position == rowCount - 1;
	}

	@Override
	public boolean isNull(final int columnIndex)
	{
		return window.isNull(position, columnIndex);
	}

	@Override
	public boolean move(final int offset)
	{
		// A relative move. An out-of-range target leaves the position unchanged; for example, at
		// row 2 of 3, move(5) returns false and stays at 2.
		return moveToPosition(position + offset);
	}

	@Override
	public boolean moveToFirst()
	{
		// Sets the position to 0 even when there are no rows, whereas moveToLast leaves the
		// position alone in that case.
		position = 0;
		return rowCount > 0;
	}

	@Override
	public boolean moveToLast()
	{
		if (rowCount > 0)
		{
			position = rowCount - 1;
			return true;
		}
		else return false;
	}

	@Override
	public boolean moveToNext()
	{
		// Stops at the last row instead of moving past it. From -1 with three rows, the position
		// goes 0, 1, 2 and then returns false, so a moveToNext loop visits each row once.
		if (position < rowCount - 1)
		{
			position++;
			return true;
		}
		else return false;
	}

	@Override
	public boolean moveToPosition(final int position)
	{
		if (position >= 0 && position < rowCount)
		{
			this.position = position;
			return true;
		}
		else return false;
	}

	@Override
	public boolean moveToPrevious()
	{
		// Stops at row 0. From the starting position of -1 this returns false.
		if (position > 0)
		{
			position--;
			return true;
		}
		else return false;
	}

	@Override
	public void registerContentObserver(final ContentObserver observer)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void registerDataSetObserver(final DataSetObserver observer)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean requery()
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public Bundle respond(final Bundle extras)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void setNotificationUri(final ContentResolver cr, final Uri uri)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void unregisterContentObserver(final ContentObserver observer)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void unregisterDataSetObserver(final DataSetObserver observer)
	{
		throw new UnsupportedOperationException();
	}
}
