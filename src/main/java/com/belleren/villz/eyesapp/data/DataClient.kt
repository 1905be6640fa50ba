/*
 * Builds the myopia FAQ list: seven FaqItem entries, each pairing a localized title string with
 * the name of a markdown file. The file name carries a language suffix taken from the device
 * locale, so every topic needs a markdown file for es, ca, zh and en. Nested companion objects let
 * callers reach it statically as DataClient.FAQ.miopia() without creating an instance.
 */
package com.belleren.villz.eyesapp.data

import com.belleren.villz.eyesapp.R
import com.belleren.villz.eyesapp.app.EyeApp
import com.belleren.villz.eyesapp.model.FaqItem
import java.util.ArrayList
import java.util.Locale

class DataClient {

    companion object {

        class FAQ{

            companion object {

                fun miopia() : List<FaqItem> {

                    // The locale is read on each call, so a language change takes effect the next
                    // time the list is built.
                    val currentLanguage: String = Locale.getDefault().language
                    // Only these languages ship their own markdown files; everything else falls back to English
                    val languageAvailable = when {
                        // For example, a device set to zh-TW reports language "zh" and gets
                        // sintomas-zh.md, while a French device gets sintomas-en.md.
                        currentLanguage=="es" -> currentLanguage
                        currentLanguage=="ca" -> currentLanguage
                        currentLanguage=="zh" -> currentLanguage
                        else -> "en"
                    }
                    // The order of the adds below is the order in which callers receive the
                    // topics.
                    val faqItems: MutableList<FaqItem> = ArrayList()
                    faqItems.add(
                        FaqItem(
                            EyeApp.getAppContext().getString(R.string.miopia_text_1),
                            "que_es_miopia-$languageAvailable.md"
                        )
                    )
                    faqItems.add(
                        FaqItem(
                            EyeApp.getAppContext().getString(R.string.miopia_text_2),
                            "estadisticas-$languageAvailable.md"
                        )
                    )
                    faqItems.add(
                        FaqItem(
                            EyeApp.getAppContext().getString(R.string.miopia_text_3),
                            "sintomas-$languageAvailable.md"
                        )
                    )
                    faqItems.add(
                        FaqItem(
                            EyeApp.getAppContext().getString(R.string.miopia_text_4),
                            "causas-$languageAvailable.md"
                        )
                    )
                    faqItems.add(
                        FaqItem(
                            EyeApp.getAppContext().getString(R.string.miopia_text_5),
                            "tratamiento-$languageAvailable.md"
                        )
                    )
                    faqItems.add(
                        FaqItem(
                            EyeApp.getAppContext().getString(R.string.miopia_text_6),
                            "prevencion-$languageAvailable.md"
                        )
                    )
                    faqItems.add(
                        FaqItem(
                            EyeApp.getAppContext().getString(R.string.miopia_text_7),
                            "ejercicios-$languageAvailable.md"
                        )
                    )

                    // The backing list is a mutable ArrayList, but callers only see it through the
                    // read-only List type.
                    return faqItems

                }

            }

        }

    }

}
