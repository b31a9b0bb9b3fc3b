// Runs the backend stand-in (the real CompraSegura backend cannot be had here) as its own process.
// Lines typed on its input play the identity reviewer: "aprovar <e-mail>" or
// "corrigir <e-mail> <KIND,KIND> <motivo>".
package com.dalnovo.stubs.backend

fun main(args: Array<String>) {
    val standIn = BackendStandIn().start(args.firstOrNull()?.toInt() ?: 8080)
    standIn.mailLog = { email, text -> println("E-mail para $email: $text") }
    Runtime.getRuntime().addShutdownHook(Thread { standIn.stop() })
    println("Backend stand-in: ${standIn.apiUrl}")
    println("CEP lookup:       ${standIn.cepUrl}")
    println("App settings:     -Dcomprasegura.api.url=${standIn.apiUrl} -Dcomprasegura.cep.url=${standIn.cepUrl}")
    generateSequence(::readLine).filter { it.isNotBlank() }.forEach { line ->
        val words = line.trim().split(Regex("\\s+"), limit = 4)
        runCatching {
            when (words[0]) {
                "aprovar" -> standIn.approveIdentity(words[1])
                "corrigir" -> standIn.requestIdentityCorrections(words[1], words[3], words[2].split(','))
                else -> error("Comandos: aprovar <e-mail> | corrigir <e-mail> <KIND,KIND> <motivo>")
            }
        }.onSuccess { println("Feito.") }.onFailure { println(it.message) }
    }
    Thread.currentThread().join()
}
