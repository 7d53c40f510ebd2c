/*
 * Maps primitive long keys to Object values with separate chaining, so no key boxing occurs. Each
 * key's 64 bits are folded by XORing the high and low halves, the sign bit is cleared, and the
 * result is taken modulo capacity to pick a bucket. put prepends new nodes and doubles the table
 * once size exceeds threshold. Nothing is synchronized. get and remove return null both for a
 * missing key and for a stored null value.
 */
package data.util;

import java.util.Arrays;

public final class LongHashMap
{
    public LongHashMap()
    {
        this( 16 );
    }

    /**
     * Keeps the current capacity and table length.
     */
    public void clear( )
    {
        size = 0;
        Arrays.fill( table, null );
    }

    public Object get( final long key )
    {
        // Clearing the sign bit keeps the remainder non-negative. For example, key
        // 0x0000000100000002 gives 1 ^ 2 = 3, which with capacity 16 is bucket 3.
        int h = ( ( ( int )( key >>> 32 ) ) ^ ( ( int )key ) ) & 0x7fffffff;
        h %= capacity;
        Node node = table[ h ];

        while( node != null )
        {
            if ( node.key == key )
                return node.value;

            node = node.next;
        }

        return null;
    }

    public Object put( final long key, final Object value )
    {
        int h = ( ( ( int )( key >>> 32 ) ) ^ ( ( int )key ) ) & 0x7fffffff;
        h %= capacity;
		Node node = table[ h ];
		Node firstNode = node;

        while( node != null )
        {
            if ( node.key == key )
            {
            	Object oldValue = node.value;
                node.value = value;
                return oldValue;
            }

            node = node.next;
        }

        // Inserted at the head of the chain, with the previous head as its successor.
        table[ h ] = new Node( key, value, firstNode );
        ++size;
        // Since threshold is capacity * 4 / 3, the default 16 gives 21, so the 22nd distinct key
        // doubles the table to 32.
        if ( size > threshold )
            resize( capacity * 2 );
        return null;
    }

	/**
	 * Unlinks the node from its chain. The table never shrinks.
	 */
	public Object remove(final long key)
	{
		int h = ( ( ( int )( key >>> 32 ) ) ^ ( ( int )key ) ) & 0x7fffffff;
		h %= capacity;
		Node node = table[ h ];
		Node prevNode = null;

		while( node != null )
		{
			Node nextNode = node.next;

			if ( node.key == key )
			{
				Object oldValue = node.value;

				if(null == prevNode)
				{
					table[h] = nextNode;
				}
				else
				{
					prevNode.next = nextNode;
				}
				--size;
				return oldValue;
			}

			prevNode = node;
			node = nextNode;
		}

		return null;
	}

    public void ensureCapacity( final int capacity )
    {
        // Pads the request by 5/3. For example, 30 gives 50, and the resulting threshold of 66
        // then holds those 30 keys without another resize.
        final int newCapacity = ( capacity * 5 ) / 3;
        if ( newCapacity > this.capacity )
            resize( newCapacity );
    }

    /**
     * Rehashes every node into the new table, reusing the nodes, which reverses their order within
     * each bucket. The XOR operands are swapped compared with get, but the result is the same.
     */
    public void resize( final int capacity )
    {
        final Node[] newTable = new Node[ capacity ];
        final int len = table.length;

        for( int i = 0; i < len; ++i )
        {
            Node node = table[ i ];
            while( node != null )
            {
                final long key = node.key;
                int h = ( ( ( int )key ) ^ ( ( int )( key >>> 32 ) ) ) & 0x7fffffff;
                h %= capacity;
                final Node next = node.next;
                node.next = newTable[ h ];
                newTable[ h ] = node;
                node = next;
            }
        }

        table = newTable;
        this.capacity = capacity;
        threshold = ( capacity * 4 ) / 3;
    }

    /**
     * capacity must be positive, because every lookup takes the hash modulo capacity.
     */
    public LongHashMap( final int capacity )
    {
        super();
        this.capacity = capacity;
        threshold = ( capacity * 4 ) / 3;
        table = new Node[ capacity ];
    }

    private int capacity;

    private int size;
    private int threshold;
    private Node[] table;
    static final class Node
    {
        Node( final long key, final Object value, final Node next )
        {
            super();
            this.key = key;
            this.value = value;
            this.next = next;
        }

        final long key;
        /**
         * Not final, so put can replace a value in place for an existing key.
         */
        Object value;
        Node next;
    }
}
