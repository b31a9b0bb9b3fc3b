package com.dalnovo.testing

import com.dalnovo.auth.data.remote.dto.AuthResponseDto
import com.dalnovo.auth.data.remote.dto.UserDto
import com.dalnovo.auth.data.remote.dto.VerifyEmailRequestDto
import com.dalnovo.offers.data.remote.dto.CreateSaleOfferRequestDto
import com.dalnovo.offers.data.remote.dto.SaleOfferDto

/** A public offer of an iPhone for R$ 4.000,00 (R$ 1.000,00 down, 3 instalments), published by [seller]. */
fun StandInRule.publishOffer(seller: AuthResponseDto): SaleOfferDto = call(
    "POST", "/offers", seller.token,
    body(
        CreateSaleOfferRequestDto(
            assetType = "ELECTRONICS", title = "iPhone 13 128 GB", productImagesBase64 = listOf("/9j/4AAQ"),
            totalAmount = 4000.0, downPayment = 1000.0, totalInstallments = 3, firstDueDate = "2030-01-10", publicOffer = true,
        )
    ),
)

/** [user] verifies the e-mail with the code the stand-in sent, which asking to negotiate requires. */
fun StandInRule.verifyEmail(user: AuthResponseDto) {
    send("POST", "/users/me/email-verification/request", user.token, "")
    val code = standIn.emailCodes(user.user.email).last()
    call<UserDto>("POST", "/users/me/email-verification/verify", user.token, body(VerifyEmailRequestDto(code)))
}

/** [buyer] verifies the e-mail and asks to negotiate [offerId], as the find-offer screen does. */
fun StandInRule.requestNegotiation(buyer: AuthResponseDto, offerId: String) {
    verifyEmail(buyer)
    // The accept call answers with the offer, which is decoded and dropped.
    call<SaleOfferDto>("POST", "/offers/$offerId/accept", buyer.token)
}
