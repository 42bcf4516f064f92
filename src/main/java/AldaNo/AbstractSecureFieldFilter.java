/*
 * Wraps a record source as a filter that keeps its own array of filtered field descriptions and a
 * matching array of per-field handlers. The position, count, skip and end queries go straight to
 * the wrapped source when it implements FilteredSource or ResumableSource, and return fixed
 * defaults otherwise. At construction the ignoretypeerrors setting becomes a list of type codes
 * that isAllowedType accepts. reset clears the fields, handlers and allowed codes before
 * delegating, so fields must be filled again before createFieldHandlers is called.
 */
package AldaNo;

/**
 * Base filter that wraps another source, forwards the resume calls to it and
 * keeps the filtered fields together with one handler per field.
 */
abstract class AbstractSecureFieldFilter extends FilterBase implements FilteredSource,
    ResumableSource {

  protected boolean resetRequested = false;
  protected FilterConfig config;
  protected MetadataProvider metadataSource;
  /**
   * fields and fieldHandlers are index-aligned: createFieldHandlers builds fieldHandlers[i] for
   * fields[i].
   */
  protected FieldInfo[] fields; // field info
  protected FieldHandler[] fieldHandlers;
  /**
   * null allows no type, an empty array allows every type (the "*" entry), and any other array
   * allows only the codes it lists.
   */
  protected int[] allowedTypeCodes;
  protected boolean hideCustomerData;

  protected AbstractSecureFieldFilter(FilterConfig config, RecordSource source) {
    super(source);

    this.config = config;
    this.metadataSource = config.getMetadata();
    this.hideCustomerData = this.config.getBoolean("HideCustomerDataInExceptions", false);

    // If parsing the setting fails, allowedTypeCodes stays null, so isAllowedType returns false
    // for every code.
    try {
      setAllowedTypes(config.getString("ignoretypeerrors"));
    } catch (Exception e) {
      // ignored
    }
  }

  @Override
  public void reset() throws Exception {
    resetRequested = true;
    // The allowed codes are not reread from config here; they stay null until setAllowedTypes is
    // called again.
    fields = null;
    fieldHandlers = null;
    allowedTypeCodes = null;
    super.reset();
  }

  @Override
  public FieldInfo[] getFields() throws Exception {
    return fields;
  }

  @Override
  public int getFieldCount() {
    // returns filtered count
    if (fields != null) {
      return fields.length;
    } else {
      return super.getFieldCount();
    }
  }

  @Override
  public int getTotalFieldCount() {
    // When the source lacks the interface: counts and positions give 0, canRead, the skip calls
    // and isAtEnd give false, and setIndex does nothing.
    if (source instanceof FilteredSource) {
      return ((FilteredSource) source).getTotalFieldCount();
    }
    return 0;
  }

  @Override
  public int getRecordNumber() throws Exception {
    if (source instanceof FilteredSource) {
      return ((FilteredSource) source).getRecordNumber();
    }
    return 0;
  }

  @Override
  public boolean canRead(int code) throws Exception {
    if (source instanceof ResumableSource) {
      return ((ResumableSource) source).canRead(code);
    }
    return false;
  }

  @Override
  public int getIndex() throws Exception {
    if (source instanceof ResumableSource) {
      return ((ResumableSource) source).getIndex();
    }
    return 0;
  }

  @Override
  public void setIndex(int index) throws Exception {
    if (source instanceof ResumableSource) {
      ((ResumableSource) source).setIndex(index);
    }
  }

  @Override
  public int getCount() throws Exception {
    if (source instanceof ResumableSource) {
      return ((ResumableSource) source).getCount();
    }
    return 0;
  }

  @Override
  public boolean skipNext() throws Exception {
    if (source instanceof ResumableSource) {
      return ((ResumableSource) source).skipNext();
    }
    return false;
  }

  @Override
  public boolean skipRemaining() throws Exception {
    if (source instanceof ResumableSource) {
      return ((ResumableSource) source).skipRemaining();
    }
    return false;
  }

  @Override
  public boolean isAtEnd() {
    if (source instanceof ResumableSource) {
      return ((ResumableSource) source).isAtEnd();
    }
    return false;
  }

  public void setAllowedTypes(String commaTypes) {
    allowedTypeCodes = null;
    if (!TextUtil.isNullOrEmpty(commaTypes)) {
      String[] types = TextUtil.split(commaTypes, ',');
      // The codes are set only once every entry parsed, so a failed parse leaves null.
      int[] codes = new int[types.length];
      for (int ii = 0; ii < types.length; ii++) {
        String one = types[ii];
        // An "*" anywhere wins: for "A,*" the code for A is parsed first and then discarded in
        // favour of the empty wildcard array.
        if (one.equals("*")) { // all is allowed
          codes = new int[0];
          break;
        } else {
          codes[ii] = TypeCodes.parse(one);
        }
      }
      allowedTypeCodes = codes;
    }
  }
  protected boolean isAllowedType(int codeToCheck) {
    if (allowedTypeCodes == null) {
      return false;
    }
    if (allowedTypeCodes.length == 0) {
      return true; // wildcard
    }
    for (int allowed : allowedTypeCodes) {
      if (allowed == codeToCheck) {
        return true;
      }
    }
    return false;
  }

  /**
   * Precondition: fields must be set, since a null array fails at fields.length.
   */
  protected void createFieldHandlers() throws Exception {
    // Date, time and timestamp types get their handlers from a separate factory.
    int count = fields.length;
    fieldHandlers = new FieldHandler[count];
    for (int ii = 0; ii < count; ii++) {
      FieldInfo field = fields[ii];
      switch (field.getTypeCode()) {
        case java.sql.Types.DATE:
        case java.sql.Types.TIME:
        case java.sql.Types.TIMESTAMP:
          fieldHandlers[ii] = SpecialFieldHandlerFactory.create(config, field);
          break;
        default:
          fieldHandlers[ii] = FieldHandlerFactory.create(config, field);
      }
    }
  }

}
