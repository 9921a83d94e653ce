/*
 * Holds the editable data as a description plus four fixed-size lists whose items carry clamped
 * float values, and reads and writes all of it as one XML document. The base List is a template:
 * it owns the item array and the shared COMMENTS and ITEM layout, while each subclass supplies
 * createItem for its item type, its own list element name, and per-field writing and parsing. load
 * clears everything, parses the file, checks the root name and sends each known child element to
 * the matching loader. save builds a fresh DOM in a fixed order and writes it to the file through
 * a transformer. Both report failure only through their boolean result.
 */
import java.io.File;
import java.io.FileOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

//*****************************************************************************************************************************
// Data
//*****************************************************************************************************************************
class Data {
  //-------------------------------------------------------------------------------------------------------------------------
  // Description
  //-------------------------------------------------------------------------------------------------------------------------
  public static class Description {
    /**
     * Free text kept under the DESCRIPTION element; clear resets it to an empty string.
     */
    public String text = "";
    public void clear() { text = ""; }
    /**
     * Newline text nodes before and after the element put DESCRIPTION on its own line, since the
     * default transformer adds no indentation.
     */
    public void addToXml(Document document, Element root) {
      root.appendChild(document.createTextNode("\n"));
      Element description = document.createElement("DESCRIPTION");
      root.appendChild(description);
      description.appendChild(document.createTextNode(text));
      root.appendChild(document.createTextNode("\n"));
    }
    /**
     * Only the first child node is read, and its text is appended to the current value rather than
     * replacing it. load calls clear first, so one DESCRIPTION yields its own text, while two in
     * one file, say "ab" and "cd", give "abcd". An empty element has no child and leaves the text
     * as it was.
     */
    public void loadFromXml(Element description) {
      Text text_ = (Text)description.getFirstChild();
      if (text_ != null)
        if (text_.getData() != null)
          text = text+text_.getData();
    }
  }
  //-------------------------------------------------------------------------------------------------------------------------
  // Items
  //-------------------------------------------------------------------------------------------------------------------------
  public static class Item {
  }
  //=========================================================================================================================
  public static class RItem extends Item {
    public static final float A_MIN = -9.99E+9f;
    public static final float A_MAX =  9.99E+9f;
    public static final float A_DEFAULT =  0f;
    /**
     * Each of the four a values starts at 0 and is clamped on load to plus or minus 9.99E9; the
     * array length fixes how many fields, A0 to A3, are written and read.
     */
    public float a[] = {A_DEFAULT, A_DEFAULT, A_DEFAULT, A_DEFAULT};
  }
  //=========================================================================================================================
  public static class RoItem extends Item {
    public static final float B_MIN = -9.99E+9f;
    public static final float B_MAX =  9.99E+9f;
    public static final float B_DEFAULT =  0f;
    /**
     * Three b values, written as B0 to B2, clamped on load to the same plus or minus 9.99E9 range.
     */
    public float b[] = {B_DEFAULT, B_DEFAULT, B_DEFAULT};
  }
  //=========================================================================================================================
  public static class EItem extends Item {
    /**
     * A loaded gamma is clamped to 0..9.9 and a loaded phi to 0..9.99; both default to 1, which an
     * item also keeps when its element is missing or cannot be parsed.
     */
    public static final float GAMMA_MIN     =  0f;
    public static final float GAMMA_MAX     =  9.9f;
    public static final float GAMMA_DEFAULT =  1f;
    public static final float PHI_MIN       =  0f;
    public static final float PHI_MAX       =  9.99f;
    public static final float PHI_DEFAULT   =  1f;
    public float gamma = GAMMA_DEFAULT;
    public float phi = PHI_DEFAULT;
  }
  //=========================================================================================================================
  public static class CItem extends Item {
    /**
     * k ranges from 1 to 1.2 and defaults to 1; both the XML loader below and the table editor in
     * CPanel clamp to these bounds.
     */
    public static final float K_MIN     =  1f;
    public static final float K_MAX     =  1.2f;
    public static final float K_DEFAULT =  1f;
    public float k = K_DEFAULT;
  }
  //-------------------------------------------------------------------------------------------------------------------------
  // List
  //-------------------------------------------------------------------------------------------------------------------------
  public static class List {
    /**
     * The array length is set by the constructor, and no shown code reassigns the array: clear
     * puts a fresh default item in every slot instead of resizing.
     */
    private Item[] items = null;
    /**
     * Free text stored in a COMMENTS element inside the list's element; List.clear does not touch
     * it.
     */
    public String comments = "";
    /**
     * createItem is called from this constructor, so a subclass's override runs before the
     * subclass constructor body; the subclasses here keep no fields of their own, so that order
     * does not affect them.
     */
    public List(int size) {
      items = new Item[size];
      for (int i = 0; i < size; i++)
        items[i] = createItem();
    }
    /**
     * The base hook returns a plain Item. Subclasses override it so that every slot, whether
     * filled here, in clear or in loadItemFromXml, has their concrete type, which the casts in
     * their addItemToXml and assignItemFromXml rely on.
     */
    protected Item createItem() { return new Item(); }
    public int getCount() { return (items == null) ? 0 : items.length; }
    /**
     * There is no bounds check: an index outside 0..getCount()-1 throws
     * ArrayIndexOutOfBoundsException.
     */
    public Item getItem(int index) { return items[index]; }
    public void setItem(int index, Item item) { items[index] = item; }
    public void clear() {
      if (items != null)
        for (int i = 0; i < items.length; i++)
          items[i] = createItem();
    }
    //-----------------------------------------------------------------------------------------------------------------------
    public void addToXml(Document document, Element list_) {
      // COMMENTS is written first, then one ITEM per slot in index order, so slot i becomes the
      // i-th ITEM and loadFromXml can map the items back by position.
      Element element = null;
      element = document.createElement("COMMENTS");
      element.appendChild(document.createTextNode(comments));
      list_.appendChild(element);
      list_.appendChild(document.createTextNode("\n"));
      int count = getCount();
      for (int i = 0; i < count; i++) {
        Element item_ = document.createElement("ITEM");
        list_.appendChild(item_);
        // Each ITEM opens with a newline, and the subclasses add a newline after each field, so
        // every field element lands on its own line.
        item_.appendChild(document.createTextNode("\n"));
        addItemToXml(document, item_, i);
        list_.appendChild(document.createTextNode("\n"));
      }
    }
    /**
     * The base hook writes no fields; subclasses add their own child elements for the item at
     * index.
     */
    protected void addItemToXml(Document document, Element item_, int index) {
    }
    //-----------------------------------------------------------------------------------------------------------------------
    public void loadFromXml(Element list_) {
      Text text_;
      NodeList nodes = list_.getChildNodes();
      int count = nodes.getLength();
      Element node_;
      String nodeName;
      // index counts only the ITEM elements seen so far, so whitespace text and the COMMENTS
      // element do not shift positions; for example, with COMMENTS, ITEM, ITEM the two items go to
      // slots 0 and 1.
      int index = 0;
      for (int i = 0; i < count; i++) {
        Node node = nodes.item(i);
        if (node instanceof Element) {
          node_ = (Element)node;
          nodeName = node_.getNodeName();
          if (nodeName.equals("ITEM"))
            loadItemFromXml(node_, index++);
          // COMMENTS may appear anywhere among the children; if it occurs more than once, the last
          // one that has text wins.
          if (nodeName.equals("COMMENTS")) {
            text_ = (Text)node_.getFirstChild();
            if (text_ != null)
              if (text_.getData() != null)
                comments = text_.getData();
          }
        }
      }
    }
    /**
     * Positions outside the array are skipped silently. A file with more ITEM elements than slots
     * loads the first getCount() of them, and slots with no matching ITEM keep the defaults set by
     * clear.
     */
    protected void loadItemFromXml(Element item_, int index) {
      if (index < 0)             return;
      if (index >= getCount())   return;
      NodeList nodes = item_.getChildNodes();
      int count = nodes.getLength();
      // A fresh default item is filled and then swapped in, so fields missing from the ITEM get
      // default values rather than whatever the slot held before; for example, an R ITEM with only
      // A1 gives a = {0, v, 0, 0}.
      Item item = createItem();
      for (int i = 0; i < count; i++) {
        Node node = nodes.item(i);
        if (node instanceof Element)
          assignItemFromXml(item, (Element)node);
      }
      setItem(index, item);
    }
    /**
     * The base hook ignores every child element; subclasses match the element name to a field.
     */
    protected void assignItemFromXml(Item item, Element s) {
    }
  }
  //-------------------------------------------------------------------------------------------------------------------------
  // R-List
  //-------------------------------------------------------------------------------------------------------------------------
  public static class RList extends List {
    public RList(int size) { super(size); }
    protected Item createItem() { return new RItem(); }
    /**
     * The R element and a newline after it go into root, and then super fills R itself with
     * COMMENTS and ITEM children; the newline belongs to root, not to R, so adding it before R's
     * content is fine.
     */
    public void addToXml(Document document, Element root) {
      Element list_ = document.createElement("R");
      root.appendChild(list_);
      list_.appendChild(document.createTextNode("\n"));
      root.appendChild(document.createTextNode("\n"));
      super.addToXml(document, list_);
    }
    //-----------------------------------------------------------------------------------------------------------------------
    protected void addItemToXml(Document document, Element item_, int index) {
      // The cast relies on createItem having put an RItem in every slot.
      RItem item = (RItem)getItem(index);
      Element element = null;
      for (int i = 0; i < item.a.length; i++) {
        // Field names come from the array position, A0 to A3, and values are written in Float's
        // string form, such as "0.0" for the default, which Float.parseFloat reads back on load.
        element = document.createElement("A"+i);
        element.appendChild(document.createTextNode(item.a[i]+""));
        item_.appendChild(element);
        item_.appendChild(document.createTextNode("\n"));
      }
    }
    //-----------------------------------------------------------------------------------------------------------------------
    protected void assignItemFromXml(Item item_, Element s) {
      // Elements without a first child, such as an empty A0, are ignored, and the field keeps its
      // default.
      String nodeName = s.getNodeName();
      Text text = (Text)s.getFirstChild();
      if (text == null)              return;
      String data = text.getData();
      if (data == null)              return;
      // The loop looks for the position whose name matches, so A2 sets a[2]; a name that matches
      // no position, such as A7, changes nothing.
      for (int i = ((RItem)item_).a.length-1; i >= 0; i--)
        if (nodeName.equals("A"+i)) {
          // Float.parseFloat takes only a dot as the decimal separator, whatever the locale, and
          // out-of-range values are clamped, so 2E10 loads as 9.99E9. A parse failure is
          // swallowed, leaving the default, and the return still ends the search.
          try  { float v = Float.parseFloat(data.trim());
            if (v < RItem.A_MIN) v = RItem.A_MIN;
            if (v > RItem.A_MAX) v = RItem.A_MAX;
            ((RItem)item_).a[i] = v;
          }
          catch (Exception e) {}
          return;
        }      
    }
  }
  //-------------------------------------------------------------------------------------------------------------------------
  // RO-List
  //-------------------------------------------------------------------------------------------------------------------------
  public static class RoList extends List {
    public RoList(int size) { super(size); }
    protected Item createItem() { return new RoItem(); }
    /**
     * Same layout as RList, under an RO element with fields B0 to B2.
     */
    public void addToXml(Document document, Element root) {
      Element list_ = document.createElement("RO");
      root.appendChild(list_);
      list_.appendChild(document.createTextNode("\n"));
      root.appendChild(document.createTextNode("\n"));
      super.addToXml(document, list_);
    }
    //-----------------------------------------------------------------------------------------------------------------------
    protected void addItemToXml(Document document, Element item_, int index) {
      RoItem item = (RoItem)getItem(index);
      Element element = null;
      for (int i = 0; i < item.b.length; i++) {
        element = document.createElement("B"+i);
        element.appendChild(document.createTextNode(item.b[i]+""));
        item_.appendChild(element);
        item_.appendChild(document.createTextNode("\n"));
      }
    }
    //-----------------------------------------------------------------------------------------------------------------------
    protected void assignItemFromXml(Item item_, Element s) {
      String nodeName = s.getNodeName();
      Text text = (Text)s.getFirstChild();
      if (text == null)              return;
      String data = text.getData();
      if (data == null)              return;
      // Same name-to-position search as RList: B1 sets b[1], and a value that cannot be parsed
      // leaves the default 0.
      for (int i = ((RoItem)item_).b.length-1; i >= 0; i--)
        if (nodeName.equals("B"+i)) {
          try  { float v = Float.parseFloat(data.trim());
            if (v < RoItem.B_MIN) v = RoItem.B_MIN;
            if (v > RoItem.B_MAX) v = RoItem.B_MAX;
            ((RoItem)item_).b[i] = v;
          }
          catch (Exception e) {}
          return;
        }      
    }
  }
  //-------------------------------------------------------------------------------------------------------------------------
  // E-List
  //-------------------------------------------------------------------------------------------------------------------------
  public static class EList extends List {
    public EList(int size) { super(size); }
    protected Item createItem() { return new EItem(); }
    public void addToXml(Document document, Element root) {
      Element list_ = document.createElement("E");
      root.appendChild(list_);
      list_.appendChild(document.createTextNode("\n"));
      root.appendChild(document.createTextNode("\n"));
      super.addToXml(document, list_);
    }
    //-----------------------------------------------------------------------------------------------------------------------
    protected void addItemToXml(Document document, Element item_, int index) {
      EItem item = (EItem)getItem(index);
      Element element = null;
      // PHI is written before GAMMA; the loader matches fields by name, so their order inside an
      // ITEM does not matter when reading.
      element = document.createElement("PHI");
      element.appendChild(document.createTextNode(item.phi+""));
      item_.appendChild(element);
      item_.appendChild(document.createTextNode("\n"));
      element = document.createElement("GAMMA");
      element.appendChild(document.createTextNode(item.gamma+""));
      item_.appendChild(element);
      item_.appendChild(document.createTextNode("\n"));
    }
    //-----------------------------------------------------------------------------------------------------------------------
    protected void assignItemFromXml(Item item_, Element s) {
      String nodeName = s.getNodeName();
      Text text = (Text)s.getFirstChild();
      if (text == null)              return;
      String data = text.getData();
      if (data == null)              return;
           // PHI is clamped to 0..9.99, so a stored 12 loads as 9.99 and a negative value loads as
           // 0.
           if (nodeName.equals("PHI")) {
             try  { float v = Float.parseFloat(data.trim());
               if (v < EItem.PHI_MIN) v = EItem.PHI_MIN;
               if (v > EItem.PHI_MAX) v = EItem.PHI_MAX;
               ((EItem)item_).phi = v;
             }
             catch (Exception e) {}
             return;
           }
      else if (nodeName.equals("GAMMA")) {
           // GAMMA has the lower cap of 9.9, so a stored 9.95 loads as 9.9.
           try  { float v = Float.parseFloat(data.trim());
               if (v < EItem.GAMMA_MIN) v = EItem.GAMMA_MIN;
               if (v > EItem.GAMMA_MAX) v = EItem.GAMMA_MAX;
             ((EItem)item_).gamma = v;
           }
           catch (Exception e) {}
           return;
           }      
    }
  }
  //-------------------------------------------------------------------------------------------------------------------------
  // C-List
  //-------------------------------------------------------------------------------------------------------------------------
  public static class CList extends List {
    public CList(int size) { super(size); }
    protected Item createItem() { return new CItem(); }
    public void addToXml(Document document, Element root) {
      // Same layout under a C element with one K field per ITEM; these are the k values and
      // comments that CPanel shows.
      Element list_ = document.createElement("C");
      root.appendChild(list_);
      list_.appendChild(document.createTextNode("\n"));
      root.appendChild(document.createTextNode("\n"));
      super.addToXml(document, list_);
    }
    //-----------------------------------------------------------------------------------------------------------------------
    protected void addItemToXml(Document document, Element item_, int index) {
      CItem item = (CItem)getItem(index);
      Element element = null;
      element = document.createElement("K");
      element.appendChild(document.createTextNode(item.k+""));
      item_.appendChild(element);
      item_.appendChild(document.createTextNode("\n"));
    }
    //-----------------------------------------------------------------------------------------------------------------------
    protected void assignItemFromXml(Item item_, Element s) {
      String nodeName = s.getNodeName();
      Text text = (Text)s.getFirstChild();
      if (text == null)              return;
      String data = text.getData();
      if (data == null)              return;
           // Only K is recognized: a K of 1.5 loads as 1.2 and 0.5 loads as 1, the same clamp that
           // CPanel's editor applies.
           if (nodeName.equals("K")) {
             try  { float v = Float.parseFloat(data.trim());
                if (v < CItem.K_MIN) v = CItem.K_MIN;
                if (v > CItem.K_MAX) v = CItem.K_MAX;
               ((CItem)item_).k = v;
             }
             catch (Exception e) {}
             return;
           }
    }
  }
  //-------------------------------------------------------------------------------------------------------------------------
  // Data
  //-------------------------------------------------------------------------------------------------------------------------
  public Description description = new Description();
  /**
   * All four lists are created with Global.MATERIALS_COUNT slots, and that size also limits how
   * many ITEM elements each list can load.
   */
  public RList  rList  = new RList(Global.MATERIALS_COUNT);
  public RoList roList = new RoList(Global.MATERIALS_COUNT);
  public EList  eList  = new EList(Global.MATERIALS_COUNT);
  public CList  cList  = new CList(Global.MATERIALS_COUNT);
  //-------------------------------------------------------------------------------------------------------------------------
  public void clear() {
    // Resets the description text and every item to its default; each list keeps its comments
    // string.
    description.clear();
    rList.clear();
    roList.clear();
    eList.clear();
    cList.clear();
  }
  //-------------------------------------------------------------------------------------------------------------------------
  public boolean load(String fileName) {
    //-----------------------------------------------------------------------------------------------------------------------
    // Clear Data
    //-----------------------------------------------------------------------------------------------------------------------
    clear();
    //-----------------------------------------------------------------------------------------------------------------------
    // Create builder factory
    //-----------------------------------------------------------------------------------------------------------------------
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    // Keep the parser from fetching external entities and DTDs
    try {
      // Each setFeature call may throw if the parser does not support that feature; the single
      // catch then skips the remaining calls, and loading continues without them.
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    }
    catch (Exception e) {}
    //-----------------------------------------------------------------------------------------------------------------------
    // Create builder
    //-----------------------------------------------------------------------------------------------------------------------
    DocumentBuilder builder = null;
    // A failure here or while parsing returns false after clear() has already run, so a failed
    // load leaves the items reset rather than as they were.
    try { builder = factory.newDocumentBuilder(); }
    catch (Exception e) { return false; }
    //-----------------------------------------------------------------------------------------------------------------------
    // Parse document
    //-----------------------------------------------------------------------------------------------------------------------
    Document document = null;
    // Any I/O or XML syntax error comes up as an exception and turns into a false result.
    try { document = builder.parse(new File(fileName)); }
    catch (Exception e) { return false; }
    //-----------------------------------------------------------------------------------------------------------------------
    // Find Root
    //-----------------------------------------------------------------------------------------------------------------------
    Element root = null;
    // The root is the first Element among the document's children, which skips nodes such as
    // comments or processing instructions placed before it.
    NodeList nodes = document.getChildNodes();
    int count = nodes.getLength();
    for (int i = 0; i < count; i++) {
      Node node = nodes.item(i);
      if (node instanceof Element) {
        root = (Element)node;
        break;
      }
    }
    if (root == null) return false;
    // Three root names are accepted when reading, but save writes only the last of them, so a file
    // loaded under an older root name is written back under the newer one.
    if (    !root.getNodeName().equals("PULSAR-1.1-FACTORS")
         && !root.getNodeName().equals("PULSAR-1.2-FACTORS")
         && !root.getNodeName().equals("PULSAR-1.3-FACTORS"))  return false;
    //-----------------------------------------------------------------------------------------------------------------------
    // Load Items
    //-----------------------------------------------------------------------------------------------------------------------
    nodes = root.getChildNodes();
    count = nodes.getLength();
    Element node_;
    String nodeName;
    // Children are sent on by name, and unknown elements and whitespace text are ignored; a
    // repeated list element loads again from slot 0 and overwrites the slots its ITEMs reach.
    for (int i = 0; i < count; i++) {
      Node node = nodes.item(i);
      if (node instanceof Element) {
        node_ = (Element)node;
        nodeName = node_.getNodeName();
        if (nodeName.equals("DESCRIPTION"))
          description.loadFromXml(node_);
        if (nodeName.equals("R"))
          rList.loadFromXml(node_);
        if (nodeName.equals("RO"))
          roList.loadFromXml(node_);
        if (nodeName.equals("E"))
          eList.loadFromXml(node_);
        if (nodeName.equals("C"))
          cList.loadFromXml(node_);
      }
    }
    // true means the file parsed and had an accepted root; missing sections simply keep their
    // defaults.
    return true;
  }
  //-------------------------------------------------------------------------------------------------------------------------
  public boolean save(String fileName) {
    //-----------------------------------------------------------------------------------------------------------------------
    // Create builder factory
    //-----------------------------------------------------------------------------------------------------------------------
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    //-----------------------------------------------------------------------------------------------------------------------
    // Create builder
    //-----------------------------------------------------------------------------------------------------------------------
    DocumentBuilder builder = null;
    // A plain factory is enough here because it only creates an empty document and parses nothing.
    try { builder = factory.newDocumentBuilder(); }
    catch (Exception e) { return false; }
    //-----------------------------------------------------------------------------------------------------------------------
    // Create document
    //-----------------------------------------------------------------------------------------------------------------------
    Document document = builder.newDocument();
    //-----------------------------------------------------------------------------------------------------------------------
    // Create root
    //-----------------------------------------------------------------------------------------------------------------------
    Element root = document.createElement("PULSAR-1.3-FACTORS");
    document.appendChild(root);
    //-----------------------------------------------------------------------------------------------------------------------
    // Add items
    //-----------------------------------------------------------------------------------------------------------------------
    description.addToXml(document, root);
    // The lists follow DESCRIPTION in the fixed order R, RO, E, C; load matches sections by name,
    // so reading does not depend on this order.
    rList.addToXml(document, root);
    roList.addToXml(document, root);
    eList.addToXml(document, root);
    cList.addToXml(document, root);
    //-----------------------------------------------------------------------------------------------------------------------
    // Create transformer
    //-----------------------------------------------------------------------------------------------------------------------
    Transformer transformer = null;
    // A transformer made without a stylesheet copies the DOM to the output unchanged and adds no
    // indentation, so the explicit newline text nodes are what break the file into lines; any
    // error while creating it or writing returns false.
    try { transformer = TransformerFactory.newInstance().newTransformer(); }
    catch (Exception e) { return false; }
    //-----------------------------------------------------------------------------------------------------------------------
    // Transform document
    //-----------------------------------------------------------------------------------------------------------------------
    try (FileOutputStream out = new FileOutputStream(fileName)) { transformer.transform(new DOMSource(document), new StreamResult(out)); }
    catch (Exception e) { return false; }
    //-----------------------------------------------------------------------------------------------------------------------
    return true;
  }
}
