/*
 * Holds the active interface language and a TextResource whose locale and file name follow it.
 * setLanguage maps any input to one of the two supported ids and updates the resource at once.
 * load must then be called to read texts from the new file. The other methods pass straight
 * through to the TextResource.
 */
import java.util.Locale;

class LanguageResource {
    /**
     * Not final, but used as the number of supported ids. LanguageDialog sizes its arrays from it
     * and fills indexes 0 and 1.
     */
    public static int LANGUAGE_COUNT = 2; //read only
    public static final String RUSSIAN = "russian"; 
    public static final String ENGLISH = "english"; 
    
    private String language = ENGLISH;
    private TextResource resource;

    public LanguageResource() {
        this(ENGLISH);
    }

    public LanguageResource(String language) {
        // The resource must exist before setLanguage runs, since setLanguage writes its locale and
        // file name.
        resource = new TextResource();
        setLanguage(language);
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        // Throws NullPointerException on null. Matching ignores case and surrounding spaces, so "
        // Russian " selects RUSSIAN.
        language = language.trim().toLowerCase();
        String newLanguage = null;

        if (language.equals(RUSSIAN)) {
            newLanguage = RUSSIAN;
        }

        if (language.equals(ENGLISH)) {
            newLanguage = ENGLISH;
        }
        
        // Unknown ids fall back to the system default locale: "ru" gives Russian and anything else
        // gives English. For example, "german" on a machine with a Russian default locale becomes
        // RUSSIAN.
        if (newLanguage == null) {
            newLanguage = ENGLISH;
            Locale locale = Locale.getDefault();
            if (locale.getLanguage().equals("ru")) {
                newLanguage =       RUSSIAN;
            }
        }
        
        this.language = newLanguage;
        resource.setLocale(createLocale());
        // Only changes the file path, for example "english" gives resources/resource_english.txt.
        // Texts already loaded stay in place until load is called.
        resource.setFileName(createFileName());
    }
    
    public boolean load() {
        return resource.load();
    }

    public boolean save() {
        return resource.save();
    }
    
    private Locale createLocale() {
        if (language.equals(RUSSIAN)) {
            return new Locale("ru", "");
        }
        return new Locale("en", "");
    }

    private String createFileName() {
        return "resources/resource_" + language + ".txt";
    }
    
    public int getCount() {
        return resource.getCount();
    }

    public boolean isSorted() {
        return resource.isSorted();
    }

    public void setSorted(boolean sorted) {
        resource.setSorted(sorted);
    }

    public String getFileName() {
        return resource.getFileName();
    }

    public void setFileName(String fileName) {
        resource.setFileName(fileName);
    }

    public String getKey(int index) {
        return resource.getKey(index);
    }

    public int setKey(int index, String key) {
        return resource.setKey(index, key);
    }

    public String getValue(int index) {
        return resource.getValue(index);
    }

    public String getValue(String key) {
        return resource.getValue(key);
    }

    public void setValue(int index, String value) {
        resource.setValue(index, value);
    }

    public void setValue(String key, String value) {
        resource.setValue(key, value);
    }

    public int add(String key, String value) {
        return resource.add(key, value);
    }

    public void clear() {
        resource.clear();
    }

    public void remove(int index) {
        resource.remove(index);
    }

    public void remove(String key) {
        resource.remove(key);
    }

    public Locale getLocale() {
        return resource.getLocale();
    }
}
