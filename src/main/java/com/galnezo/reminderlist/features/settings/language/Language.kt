package com.galnezo.reminderlist.features.settings.language

/**
 * The languages the picker offers. The code is what "user_language" stores and toLocale reads
 * ("pt_BR" carries a country).
 */
enum class Language(val languageCode: String, val displayName: String, val nativeName: String) {
    ENGLISH("en", "English", "English"),
    GERMAN("de", "German", "Deutsch"),
    SPANISH("es", "Spanish", "Español"),
    FRENCH("fr", "French", "Français"),
    ITALIAN("it", "Italian", "Italiano"),
    PORTUGUESE_BRAZIL("pt_BR", "Portuguese (Brazil)", "Português (Brasil)"),
    RUSSIAN("ru", "Russian", "Русский"),
    HEBREW("iw", "Hebrew", "עברית"),
    VIETNAMESE("vi", "Vietnamese", "Tiếng Việt"),
    CHINESE("zh", "Chinese", "中文")
}
