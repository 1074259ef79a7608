/*
 * Reads the attributes of the element an XMLReader is currently building by reflecting into its
 * private fields, and keeps them in a name-to-value map. init walks the reader's theNewElement
 * field, then that object's theAtts, then its data array and length, and caches each Field after
 * the first lookup; get then reads from the map. The map is cleared at the start of every init, so
 * it holds only the most recent call's attributes.
 */
package cn.dorvemex.exerciseanalysis.parser;

import java.lang.reflect.Field;
import java.util.HashMap;

import org.xml.sax.XMLReader;

@Deprecated
 class Attribute {

    /**
     * Resolved once from the classes seen on the first init, then reused for every later reader.
     */
    private Field elementField;
    private Field attsField;
    private Field dataField;
    private Field lengthField;
    /**
     * Holds only the attributes of the tag last read by init.
     */
    private HashMap<String, String> attrMap = new HashMap<>();

    public Attribute () {

    }


    /**
     * 解析xml的标签属性 要在startElement方法中处理属性，要不然
     * 标签属性中的Item会被覆盖，同时标签属性中的值为null
     *
     * @param xmlReader
     */
    public void init ( XMLReader xmlReader ) {
        attrMap.clear ();
        try {
            if (elementField == null) {
                elementField = xmlReader.getClass ().getDeclaredField ( "theNewElement" );
                elementField.setAccessible ( true );
            }
            Object element = elementField.get ( xmlReader );

            if (attsField == null) {
                attsField = element.getClass ().getDeclaredField ( "theAtts" );
                attsField.setAccessible ( true );
            }
            Object atts = attsField.get ( element );

            if (dataField == null) {
                dataField = atts.getClass ().getDeclaredField ( "data" );
                dataField.setAccessible ( true );
            }
            String[] data = (String[]) dataField.get ( atts );

            if (lengthField == null) {
                lengthField = atts.getClass ().getDeclaredField ( "length" );
                lengthField.setAccessible ( true );
            }
            int length = (int) lengthField.get ( atts );
            for (int i = 0; i < length; i++) {
                // Each attribute takes five consecutive slots, with slot 1 as the key and slot 4
                // as the value, so attribute 2 is read from indices 11 and 14. A repeated key
                // keeps the last value.
                attrMap.put ( data[i * 5 + 1], data[i * 5 + 4] );
            }
        } catch (IllegalAccessException e) {
            // A missing or inaccessible field is only printed, and the map keeps whatever was
            // added before the failure, possibly nothing.
            e.printStackTrace ();
        } catch (NoSuchFieldException e) {
            e.printStackTrace ();
        }
    }


    public String get ( String key ) {
        return attrMap.get ( key );
    }

    @Override
    public String toString () {
        return "Attribute{" +
                attrMap +
                '}';
    }
}
