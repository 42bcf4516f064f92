/*
 * Ignores all arguments and returns one of two marker objects created per instance: one for
 * current values, the other for original values.
 */
package AldaNo;

class PlaceholderProvider extends ValueProvider {
    private Object originalMarker = new Object();
    private Object valueMarker = new Object();
    
    public PlaceholderProvider() {
        
    }
    
    @Override
    public Object getValue(String content, String type, String attr, String rowId) {
        return valueMarker;
    }

    @Override
    public Object getOriginalValue(String content, String type, String attr, String rowId) {
        return originalMarker;
    }

}
