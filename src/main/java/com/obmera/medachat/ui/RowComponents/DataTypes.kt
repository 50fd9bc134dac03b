/*
 * Builds the Gson instance that reads and writes the row model as polymorphic JSON. Five runtime
 * type adapter factories each map one abstract base (rows, contents, keypad buttons, carousel
 * items, actions) to its concrete subclasses. The builder registers all five, so nested fields of
 * those base types resolve at any depth. Each factory uses a "type" field holding the subclass's
 * simple name.
 */
package com.obmera.medachat.ui.RowComponents

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.typeadapters.RuntimeTypeAdapterFactory

/**
 * This is a lambda, not a stored value, so each call builds a fresh Gson. A new subclass must be
 * registered here, or its label cannot be read. Nulls are written out explicitly, NaN and infinite
 * floats are allowed instead of throwing, and maps with complex keys are written as key-value
 * arrays.
 */
val CustomGson: () -> Gson =
    {
        val rowsAdapterFactory = RuntimeTypeAdapterFactory.of(BaseRow::class.java)
            .registerSubtype(ContainedRow::class.java)
            .registerSubtype(NakedRow::class.java)
        val contentsAdapterFactory = RuntimeTypeAdapterFactory.of(Content::class.java)
            .registerSubtype(EventCard::class.java)
            .registerSubtype(Image::class.java)
            .registerSubtype(Carousel::class.java)
            .registerSubtype(keyPadButtons::class.java)
        val buttonsAdapterFactory = RuntimeTypeAdapterFactory.of(baseKeyPadButton::class.java)
            .registerSubtype(BirrKeyPadButton::class.java)
        val carouselItemsAdapterFactory =
            RuntimeTypeAdapterFactory.of(BaseCarouselItem::class.java)
                .registerSubtype(TextCarouselItem::class.java)
                .registerSubtype(ImageCarouselItem::class.java)
                .registerSubtype(LogoCarouselItem::class.java)
                .registerSubtype(ShadowCardCarouselItem::class.java)
        val actionAdapterFactory = RuntimeTypeAdapterFactory.of(actionData::class.java)
            .registerSubtype(intentActionDial::class.java)
            .registerSubtype(intentActionBrowser::class.java)
            .registerSubtype(intentActionPackage::class.java)
            .registerSubtype(eventAction::class.java)
            .registerSubtype(schoolAction::class.java)
            .registerSubtype(cinemaAction::class.java)
            .registerSubtype(topupAction::class.java)
            .registerSubtype(purchaseAction::class.java)


        GsonBuilder()
            .registerTypeAdapterFactory(rowsAdapterFactory)
            .registerTypeAdapterFactory(contentsAdapterFactory)
            .registerTypeAdapterFactory(buttonsAdapterFactory)
            .registerTypeAdapterFactory(carouselItemsAdapterFactory)
            .registerTypeAdapterFactory(actionAdapterFactory)
            .enableComplexMapKeySerialization()
            .serializeSpecialFloatingPointValues()
            .serializeNulls()
            .create()
    }
