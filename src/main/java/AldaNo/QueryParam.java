package AldaNo;

/** A named request parameter: a {name} of a path template or a name=value of a query string. */
public class QueryParam {

    private final String name;
    private final String value;

    public QueryParam(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
